/*
 * Base model for a laid-out component: position and size, visibility and editing flags, a data
 * source result, child components, and a PropertyString holding extra settings as JSON. create
 * builds a subclass through its constructor that takes a container, then loadPropertyString parses
 * PropertyString and applies each key–value pair to the object by name through PropertyAccessor.
 * Both constructors run init first, so its defaults hold wherever JSON or copying does not
 * overwrite them. IsEnabled and SupportsEditableForms are boxed and get their defaults lazily in
 * their getters.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rits.cloning.Cloner;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.datasource.HubDataSourceResult;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PropertyAccessor;

/**
 * Keys listed here are skipped on read, so they reach no field and raise no unknown-property
 * error.
 */
@JsonIgnoreProperties({
		"MinHeight", "MaxHeight", "DynamicOnly", "IsFullPageComponent", "PropertyLockdownList",
		"ParentIdList", "SupportsMetadata", "ControlName"
})
public class ComponentData extends BaseEntity {
	// Static and shared by every instance and thread; create looks up a subclass's
	// ComponentData-taking constructor here before using reflection.
	private static HashMap<Class, Constructor> constructorCache = new HashMap<>();

	@JsonProperty("EnableDockMode")
	private boolean enableDockMode;

	@JsonProperty("IsPointInTime")
	private boolean isPointInTime;

	@JsonProperty("IsReadOnly")
	private boolean isReadOnly;

	// Left, Top, Width and Height are floats stored as given; nothing here checks their ranges.
	@JsonProperty("Left")
	protected float left;

	@JsonProperty("LeftMargin")
	private int leftMargin;

	@JsonProperty("Path")
	protected String path;

	@JsonProperty("RightMargin")
	private int rightMargin;

	@JsonProperty("Title")
	protected String title;

	@JsonProperty("Top")
	protected float top;

	@JsonProperty("Width")
	protected float width;

	@JsonProperty("ComponentName")
	protected String componentName;

	// Child components, so a tree of ComponentData can be read from one JSON document; null when
	// the key is missing.
	@JsonProperty("Components")
	protected List<ComponentData> components;

	@JsonProperty("ControlId")
	protected String controlId;

	@JsonProperty("DataSource")
	protected HubDataSourceResult dataSourceResult;

	@JsonProperty("Height")
	protected float height;

	@JsonProperty("InstanceId")
	protected String instanceId;

	@JsonProperty("IsContainer")
	protected Boolean isContainer;

	@JsonProperty("IsDynamicComponent")
	protected boolean isDynamicComponent;

	// Null until set; getIsEnabled turns null into true and stores it.
	@JsonProperty("IsEnabled")
	protected Boolean isEnabled;

	@JsonProperty("IsSensitive")
	protected boolean isSensitive;

	@JsonProperty("IsVisible")
	protected boolean isVisible;

	@JsonProperty("LinkedDataDictionaryId")
	protected String linkedDataDictionaryId;

	@JsonProperty("LinkedDataDictionaryName")
	protected String linkedDataDictionaryName;

	@JsonProperty("LocalProperty")
	protected String localProperty;

	@JsonProperty("MaxDynamicHeight")
	protected Float maxDynamicHeight;

	@JsonProperty("ParentId")
	protected String parentId;

	@JsonProperty("PatientIdList")
	protected List<String> patientIdList;

	// JSON text holding extra settings; loadPropertyString turns it into name–value pairs and
	// applies them.
	@JsonProperty("PropertyString")
	protected String propertyString;

	@JsonProperty("SupportedTypes")
	protected List<String> supportedTypes;

	@JsonProperty("SupportsEditableForms")
	protected Boolean supportsEditableForms;

	@JsonProperty("TestValue")
	protected String testValue;

	@JsonProperty("ZIndex")
	protected int zIndex;

	// Example: create(parent, Sub.class) finds Sub's constructor taking one ComponentData, makes
	// it accessible even if it is protected, calls it with parent, then applies the new object's
	// PropertyString. Any failure, including a missing constructor or an error thrown inside it,
	// comes back wrapped in RuntimeException.
	public static <M extends ComponentData> M create(ComponentData container, Class<M> type) {
		try {
			Constructor constructor = constructorCache.get(type);
			if (constructor == null) {
				// Needs a constructor whose only parameter is exactly ComponentData; otherwise
				// NoSuchMethodException ends up in the catch below.
				constructor = type.getDeclaredConstructor(ComponentData.class);
				constructor.setAccessible(true);
			}
			ComponentData componentData = (ComponentData) constructor.newInstance(container);
			// Runs after construction, so values from PropertyString overwrite any field the
			// constructor set.
			componentData.loadPropertyString();
			// Unchecked cast; it holds because the instance came from type's own constructor.
			return (M) componentData;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// init sets defaults first, so when Jackson fills this object, keys absent from the JSON keep
	// init's values for instanceId, isVisible (true) and zIndex (0).
	public ComponentData() {
		init();
	}

	public String getComponentName() {
		return this.componentName;
	}

	public List<ComponentData> getComponents() {
		return this.components;
	}

	public String getControlId() {
		return this.controlId;
	}

	public HubDataSourceResult getDataSourceResult() {
		return this.dataSourceResult;
	}

	public float getHeight() {
		return this.height;
	}

	public String getInstanceId() {
		return this.instanceId;
	}

	public Boolean getIsContainer() {
		return this.isContainer;
	}

	public boolean getIsDynamicComponent() {
		return this.isDynamicComponent;
	}

	// Treats a missing value as enabled: null is replaced by true and stored, so the first call
	// changes state and later calls return the stored value.
	public boolean getIsEnabled() {
		if (this.isEnabled == null) {
			this.isEnabled = true;
		}

		return isEnabled;
	}

	public boolean getIsSensitive() {
		return this.isSensitive;
	}

	public boolean getIsVisible() {
		return this.isVisible;
	}

	public float getLeft() {
		return this.left;
	}

	public int getLeftMargin() {
		return this.leftMargin;
	}

	public String getLinkedDataDictionaryId() {
		return this.linkedDataDictionaryId;
	}

	public String getLinkedDataDictionaryName() {
		return this.linkedDataDictionaryName;
	}

	public String getLocalProperty() {
		return this.localProperty;
	}

	public Float getMaxDynamicHeight() {
		return this.maxDynamicHeight;
	}

	public String getParentId() {
		return this.parentId;
	}

	public String getPath() {
		return this.path;
	}

	public List<String> getPatientIdList() {
		return this.patientIdList;
	}

	public String getPropertyString() {
		return this.propertyString;
	}

	public int getRightMargin() {
		return this.rightMargin;
	}

	public List<String> getSupportedTypes() {
		return this.supportedTypes;
	}

	// Same lazy default as getIsEnabled, but null becomes false.
	public boolean getSupportsEditableForms() {
		if (this.supportsEditableForms == null) {
			supportsEditableForms = false;
		}

		return supportsEditableForms;
	}

	public String getTestValue() {
		return this.testValue;
	}

	public String getTitle() {
		return this.title;
	}

	public float getTop() {
		return this.top;
	}

	public float getWidth() {
		return this.width;
	}

	public int getZIndex() {
		return this.zIndex;
	}

	// Protected, so subclasses may override it; because constructors call it, an override runs
	// before the subclass's own field initializers.
	protected void init() {
		this.instanceId = "";
		this.isVisible = true;
		this.zIndex = 0;
	}

	public boolean isEnableDockMode() {
		return enableDockMode;
	}

	public boolean isPointInTime() {
		return isPointInTime;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	// Example: a PropertyString of {"Title":"Notes"} yields one pair handed to
	// PropertyAccessor.setProperty(this, "Title", "Notes"). If fromJsonMap returns null, nothing
	// is applied. A pair that throws is logged through LogUtil.warn and skipped, so the other
	// pairs still apply. HashMap order is unspecified, so the pairs apply in no set order.
	public void loadPropertyString() {
		HashMap<String, String> properties = JsonUtils.fromJsonMap(this.getPropertyString());
		if (properties != null) {
			for (Map.Entry<String, String> pair : properties.entrySet()) {
				try {
					PropertyAccessor.setProperty(this, pair.getKey(), pair.getValue());
				} catch (Exception e) {
					LogUtil.warn(this, e.getMessage());
				}
			}
		}
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setComponents(List<ComponentData> components) {
		this.components = components;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public void setDataSourceResult(HubDataSourceResult dataSourceResult) {
		this.dataSourceResult = dataSourceResult;
	}

	public void setDynamicComponent(boolean isDynamicComponent) {
		this.isDynamicComponent = isDynamicComponent;
	}

	public void setEnableDockMode(boolean enableDockMode) {
		this.enableDockMode = enableDockMode;
	}

	// Unboxes the Float, so passing null throws NullPointerException; setIsVisible and setZIndex
	// unbox the same way.
	public void setHeight(Float height) {
		this.height = height;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setIsContainer(Boolean isContainer) {
		this.isContainer = isContainer;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	// Takes text and stores the result of ValueParser.parseBoolean, unlike the other boolean
	// setters.
	public void setIsReadOnly(String isReadOnly) {
		this.isReadOnly = ValueParser.parseBoolean(isReadOnly);
	}

	public void setIsSensitive(boolean isSensitive) {
		this.isSensitive = isSensitive;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setLinkedDataDictionaryId(String linkedDataDictionaryId) {
		this.linkedDataDictionaryId = linkedDataDictionaryId;
	}

	public void setLinkedDataDictionaryName(String linkedDataDictionaryName) {
		this.linkedDataDictionaryName = linkedDataDictionaryName;
	}

	public void setLocalProperty(String localProperty) {
		this.localProperty = localProperty;
	}

	public void setMaxDynamicHeight(Float maxDynamicHeight) {
		this.maxDynamicHeight = maxDynamicHeight;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPatientIdList(List<String> patientIdList) {
		this.patientIdList = patientIdList;
	}

	public void setPointInTime(boolean isPointInTime) {
		this.isPointInTime = isPointInTime;
	}

	public void setPropertyString(String propertyString) {
		this.propertyString = propertyString;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setSupportedTypes(List<String> supportedTypes) {
		this.supportedTypes = supportedTypes;
	}

	public void setSupportsEditableForms(Boolean supportsEditableForms) {
		this.supportsEditableForms = supportsEditableForms;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setZIndex(Integer zIndex) {
		this.zIndex = zIndex;
	}

	// init runs first, then Cloner copies doc's field values onto this object, so doc's values
	// replace the defaults init set.
	protected ComponentData(ComponentData doc) {
		init();

		Cloner.standard().copyPropertiesOfInheritedClass(doc, this);
	}
}
