/*
 * Loads one hub's collection, then fans out into the follow-up jobs its contents need. createTask
 * fetches the collection, and createChildren turns the result into child jobs. These are page
 * requests for each data source, image downloads for item values, and jobs found by walking the
 * summary views' component trees and the detail views' nested grids. Container components spawn
 * further hub or gallery requests one level deeper, so depth counts nesting below the top-level
 * request. Only that top-level request reports progress text.
 */
package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.CountCollectionRequest;
import com.belbemex.core.communication.api.hubdata.GetHubCollection;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.PagingContext;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridFooterModel;
import com.belbemex.core.models.base.gridlayout.GridHeaderModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.models.components.containers.GalleryLayoutContainerModel;
import com.belbemex.core.models.components.containers.GallerySplitViewModel;
import com.belbemex.core.models.components.containers.NewDocTypes;
import com.belbemex.core.models.components.containers.SplitContainerModel;
import com.belbemex.core.models.components.countcomponent.CountComponentModel;
import com.belbemex.core.models.components.countcomponent.LocalDiscriminator;
import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubCollectionItem;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.HubLayout;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HubContentsRequest
  extends ApiJob<HubCollectionResults>
{
  /**
   * Set to 0 by the two-argument constructor. Requests created in collectComponents get this value
   * plus one, while data-source page requests reuse it unchanged.
   */
  private final int depth;

  private final Hub hub;

  private final PatientSearchResult patientResult;

  HubContentsRequest(PatientSearchResult patientResult, Hub hub)
  {
    // Starting at depth 0 makes onStep report finished/child counts for this request.
    this(patientResult, hub, 0);
  }

  /**
   * Split-container document types name only a hub schema id, so the hub is built from that id
   * before delegating.
   */
  private HubContentsRequest(PatientSearchResult patientResult, String hubSchemaId, int depth)
  {
    this(patientResult, GetHubCollection.Companion.createHubBySchemaId(hubSchemaId), depth);
  }

  HubContentsRequest(PatientSearchResult patientResult, Hub hub, int depth)
  {
    this.hub = hub;
    this.depth = depth;
    this.patientResult = patientResult;
  }

  // Walks the component tree and queues the requests each component needs.
  private void collectComponents(List<ComponentData> components, String trail, List<ApiJob<?>> jobs, DataSourceRegistry registry, String path)
  {
    // A null list ends this branch of the walk. The recursion below passes each component's own
    // children, so leaves stop here.
    if (components != null)
    {
      for (ComponentData component : components)
      {
        ComponentType type = ComponentType.fromGuid(component.getControlId());
        // Builds a dotted property path; for example, path "" and local property "notes" give
        // ".notes".
        String childPath = path + "." + component.getLocalProperty();
        switch (type)
        {
        case HUB_LAYOUT_CONTAINER:
          // Each hub detail of a layout container becomes its own nested request, one level
          // deeper.
          for (Hub childHub : ComponentData.create(component, HubLayoutContainerModel.class).getHubDetails()) {
            jobs.add(new HubContentsRequest(patientResult, childHub, depth + 1));
          }
          break;
        case SPLIT_CONTAINER:
        {
          List<NewDocTypes> newDocTypes = ComponentData.create(component, SplitContainerModel.class).getNewDocTypes();
          // A null list of new-document types queues nothing.
          if (newDocTypes != null)
          {
            for (NewDocTypes docType : newDocTypes)
            {
              String hubSchemaId = docType.getHubSchemaId();
              jobs.add(new HubContentsRequest(patientResult, hubSchemaId, depth + 1));
            }
          }
          break;
        }
        case PATIENT_LETTER:
        {
          jobs.add(new PatientLettersLoader(patientResult));
          break;
        }
        case COUNT_COMPONENT:
        {
          CountComponentModel countModel = ComponentData.create(component, CountComponentModel.class);
          // When the source type equals 1, a CountCollectionRequest is queued, keyed by the model
          // JSON plus the patient's rapport id. The break then skips the local-discriminator path.
          if (countModel.getSourceType() == 1)
          {
            jobs.add(new ApiTaskWrapper(new CountCollectionRequest(countModel, patientResult.getPatientContexts()),
                "CountCollectionRequest-" + JsonUtils.toJson(countModel) + ":"
                + patientResult.getPatientContexts().getRapportId()));
            break;
          }
          List<LocalDiscriminator> localDiscriminators = countModel.getLocalDiscriminators();
          // The local path needs both discriminators and a registry. Because the registry is null
          // when the collection has no usable items, no count job is queued then.
          if (localDiscriminators != null && registry != null)
          {
            ApiDataSource source = registry.findSource(countModel.getLocalCollection(), false);
            // A task is created only when a source is found and it is read-only.
            if (source != null && source.isReadOnly())
            {
              ApiTask task = source.createTask(localDiscriminators, countModel.getLocalCollection());
              jobs.add(new ApiTaskWrapper(task,
                  "RemoteCount-" + JsonUtils.toJson(countModel) + ":"
                  + patientResult.getPatientContexts().getRapportId()));
            }
          }
          break;
        }
        case GALLERY_SPLIT_VIEW:
        {
          GallerySplitViewModel splitViewModel = ComponentData.create(component, GallerySplitViewModel.class);
          jobs.add(new GallerySplitViewPagesRequest(patientResult, splitViewModel, depth + 1));
          break;
        }
        case GALLERY_LAYOUT_CONTAINER:
        {
          GalleryLayoutContainerModel layoutModel = ComponentData.create(component, GalleryLayoutContainerModel.class);
          jobs.add(new HubCollectionRequest(patientResult, layoutModel, depth + 1));
          break;
        }
        default:
          break;
        }
        // Recursion runs for every component whatever its type, so children of containers are
        // scanned too. The trail grows by type name; for example, "summary" becomes
        // "summary-SPLIT_CONTAINER".
        collectComponents(component.getComponents(), trail + "-" + type.name(), jobs, registry, childPath);
      }
    }
  }

  private void collectGridLayout(GridLayoutModel layout, String trail, List<ApiJob<?>> jobs, DataSourceRegistry registry, String path)
  {
    if (layout != null)
    {
      GridHeaderModel header = layout.getGridHeaderModel();
      // Header, body and footer are each walked when present, in that order.
      if (header != null) {
        collectGridRows(header.getGridRowModels(), trail, jobs, registry, path);
      }
      GridBodyModel body = layout.getGridBodyModel();
      if (body != null)
      {
        List rows = body.getGridRowModels();
        // Content type "1" gives body rows their own path. With isPrependParentGridViewPath set,
        // the property is appended to the parent path, so "" and "items" give ".items". Otherwise
        // the body's own path is used. Other content types keep the parent path.
        if ("1".equals(body.getContentType()))
        {
          if (body.isPrependParentGridViewPath())
          {
            collectGridRows(rows, trail, jobs, registry, path + "." + body.getProperty());
          }
          else
          {
            collectGridRows(rows, trail, jobs, registry, body.getPath());
          }
        } else {
          collectGridRows(rows, trail, jobs, registry, path);
        }
      }
      GridFooterModel footer = layout.getGridFooterModel();
      if (footer != null) {
        collectGridRows(footer.getGridRowModels(), trail, jobs, registry, path);
      }
    }
  }

  private void collectGridRows(List<GridRowModel> rows, String trail, List<ApiJob<?>> jobs, DataSourceRegistry registry, String path)
  {
    if (rows == null) {
      return;
    }
    for (GridRowModel row : rows)
    {
      List<GridColumnModel> columns = row.getGridColumnModels();
      if (columns != null)
      {
        for (GridColumnModel column : columns)
        {
          // Each column is searched for a nested grid first and then for its components, so grids
          // can nest to any depth.
          collectGridLayout(column.getGridLayoutModel(), trail, jobs, registry, path);
          collectComponents(column.getComponents(), trail, jobs, registry, path);
        }
      }
    }
  }

  private boolean hasDetailSplitContainer(HubCollection collection)
  {
    // Only the first non-null detail view is examined, and its answer is returned even when it is
    // false.
    for (Map.Entry<String, HubDetail> entry : collection.getDetailViews().entrySet())
    {
      HubDetail detail = entry.getValue();
      if (detail != null) {
        return hasGridSplitContainer(detail.getGridLayoutModel());
      }
    }
    return false;
  }

  private boolean hasGridSplitContainer(GridLayoutModel layout)
  {
    // Only the first non-null section is examined, in header, body, footer order; a present header
    // decides the result alone.
    if (layout != null)
    {
      GridHeaderModel header = layout.getGridHeaderModel();
      if (header != null) {
        return hasRowSplitContainer(header.getGridRowModels());
      }
      GridBodyModel body = layout.getGridBodyModel();
      if (body != null) {
        return hasRowSplitContainer(body.getGridRowModels());
      }
      GridFooterModel footer = layout.getGridFooterModel();
      if (footer != null) {
        return hasRowSplitContainer(footer.getGridRowModels());
      }
    }
    return false;
  }

  private boolean hasRowSplitContainer(List<GridRowModel> rows)
  {
    if (rows == null) {
      return false;
    }
    for (GridRowModel row : rows)
    {
      List<GridColumnModel> columns = row.getGridColumnModels();
      if (columns != null)
      {
        for (GridColumnModel column : columns)
        {
          GridLayoutModel nestedLayout = column.getGridLayoutModel();
          // Within a row, the first column holding a nested grid decides the answer from that grid
          // alone. Otherwise the column's components are scanned for a split container.
          if (nestedLayout != null) {
            return hasGridSplitContainer(nestedLayout);
          }
          for (ComponentData component : column.getComponents()) {
            if (ComponentType.fromGuid(component.getControlId()) == ComponentType.SPLIT_CONTAINER) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Runs once the collection has arrived; a null result yields null, meaning no children. Items
   * are processed before the views so that a registry exists when the component walk needs it.
   */
  @Override
  protected List<ApiJob<?>> createChildren(HubCollectionResults results)
    throws IOException
  {
    if (results == null) {
      return null;
    }
    List jobs = new ArrayList<>();
    HubCollection collection = results.getResult();
    // Computed once from the detail views and passed to every data-source request and its
    // dependents.
    boolean hasSplitContainer = hasDetailSplitContainer(collection);
    List<HubCollectionItem> items = collection.getItems();
    DataSourceRegistry registry;
    if (items != null)
    {
      registry = null;
      for (HubCollectionItem item : items)
      {
        String detailViewId = item.getDetailViewId();
        String summaryViewId = item.getSummaryViewId();
        // Items whose detail and summary view ids are both "#unavailable" are skipped entirely, so
        // they queue no jobs and supply no registry.
        if ("#unavailable".equals(detailViewId) && "#unavailable".equals(summaryViewId)) {
          continue;
        }
        List<HubDataSourceResult> dataSourceResults = item.getDataSourceData();
        if (dataSourceResults != null)
        {
          for (HubDataSourceResult dataSourceResult : dataSourceResults)
          {
            HubDataSource dataSource = dataSourceResult.getDataSource();
            int totalPages = dataSourceResult.getTotalPages();
            // Pages are 1-based: totalPages 3 queues pages 1, 2 and 3, while 0 queues none.
            for (int page = 1; page <= totalPages; page++) {
              jobs.add(new HubDataSourceRequest(patientResult, dataSource, hasSplitContainer, page, depth));
            }
            // Dependent requests for this source are appended after its page requests.
            HubDataSourceRequest.addDependentRequests(patientResult, dataSourceResult, hasSplitContainer, jobs, depth);
          }
        }
        HubData data = item.getData();
        if (data != null) {
          // Image downloads go into the same job list, tagged with the user id from the broker's
          // request properties.
          ImageDownloader.INSTANCE.queueImageDownloads(jobs, data.getValues(), getBroker().getRequestProperties().userId);
        }
        List<APIDataSourceData> apiDataSourceData = item.getApiDataSourceData();
        if (apiDataSourceData != null)
        {
          for (APIDataSourceData apiData : apiDataSourceData) {
            ImageDownloader.INSTANCE.queueImageDownloads(jobs, apiData.getValues(), getBroker().getRequestProperties().userId);
          }
        }
        List<APIDataSourceData> pagedApiDataSourceData = item.getApiDataSourceData();
        if (pagedApiDataSourceData != null)
        {
          for (APIDataSourceData apiData : pagedApiDataSourceData)
          {
            APIHubDataSource apiHubDataSource = apiData.getApiHubDataSource();
            PagingContext pagingContext = apiHubDataSource.getPagingContext();
            // API sources without a paging context get neither page requests nor dependent
            // requests.
            if (pagingContext != null)
            {
              Integer pages = pagingContext.getPages();
              for (int page = 1; page <= pages.intValue(); page++)
              {
                // Each page request carries the item's data id, or null when the item has no data.
                String dataId = data != null ? data.getId() : null;
                jobs.add(new ApiDataSourceRequest(patientResult, apiHubDataSource, dataId, page, depth));
              }
              ApiDataSourceRequest.Companion.addDependentRequests(patientResult, apiHubDataSource, jobs, depth);
            }
          }
        }
        DataSourceRegistry itemRegistry = DataSourceRegistry.createForItem(item, patientResult);
        // The registry kept is the one from the first item that was not skipped; it serves the
        // whole component walk below.
        if (registry == null) {
          registry = itemRegistry;
        }
      }
    }
    else
    {
      registry = null;
    }
    // Summary views are walked from an empty path, and each view key is logged at debug level.
    for (Map.Entry<String, HubLayout> entry : collection.getSummaryViews().entrySet())
    {
      LogUtil.debug(this, entry.getKey());
      HubLayout summaryView = entry.getValue();
      if (summaryView != null) {
        collectComponents(summaryView.getComponents(), "summary", jobs, registry, "");
      }
    }
    for (Map.Entry<String, HubDetail> entry : collection.getDetailViews().entrySet())
    {
      LogUtil.debug(this, entry.getKey());
      HubDetail detailView = entry.getValue();
      if (detailView == null) {
        continue;
      }
      // Each non-null detail view's grid is walked from an empty path with the "detail-grid"
      // trail.
      collectGridLayout(detailView.getGridLayoutModel(), "detail-grid", jobs, registry, "");
    }
    return jobs;
  }

  @Override
  protected ApiTask<HubCollectionResults> createTask()
  {
    // The job's single API call fetches this hub's collection for the patient's contexts.
    return new GetHubCollection(hub, patientResult.getPatientContexts());
  }

  @Override
  protected String getKey()
  {
    // The key is the hub serialised to JSON, so hubs that serialise identically give equal keys.
    return JsonUtils.toJson(hub);
  }

  @Override
  protected void onStep(ApiJob<?> job, String message)
  {
    // Only the top-level request shows progress such as "Hub Contents: 4/10". Nested requests pass
    // an empty message and drop the incoming one.
    if (depth == 0)
    {
      super.onStep(job, "Hub Contents: " + getFinishedCount() + "/" + getChildCount());
    }
    else
    {
      super.onStep(job, "");
    }
  }
}
