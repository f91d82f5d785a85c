/*
 * Turns a ComponentData record into a wired pair of controller and view for the screen being
 * built. createComponent reads the record's control id, maps it to a ComponentType and passes the
 * record to one private builder. Nearly every builder takes the same steps. It reads the generic
 * record as its typed model with ComponentData.create and pairs a new controller with a new view
 * made from the shared activity. It adds the controller to the parent controller when one is
 * given, and calls refresh only when the caller asked for synchronous work. Types with no builder
 * go to FallbackControlFactory and then to a blank placeholder.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.belbemex.core.controllers.components.AddressDisplayTextBoxController;
import com.belbemex.core.controllers.components.BrowserComponentController;
import com.belbemex.core.controllers.components.CountComponentController;
import com.belbemex.core.controllers.components.DataFormatController;
import com.belbemex.core.controllers.components.DefaultComponentController;
import com.belbemex.core.controllers.components.DurationComponentController;
import com.belbemex.core.controllers.components.GraphComponentController;
import com.belbemex.core.controllers.components.HeightDisplayComponentController;
import com.belbemex.core.controllers.components.HubLinkComponentController;
import com.belbemex.core.controllers.components.HyperlinkComponentController;
import com.belbemex.core.controllers.components.IconComponentController;
import com.belbemex.core.controllers.components.ImageBoxComponentController;
import com.belbemex.core.controllers.components.LabelController;
import com.belbemex.core.controllers.components.LettersComponentController;
import com.belbemex.core.controllers.components.MigComponentController;
import com.belbemex.core.controllers.components.MultiFunctionButtonController;
import com.belbemex.core.controllers.components.NhsWidgetController;
import com.belbemex.core.controllers.components.PatientLettersController;
import com.belbemex.core.controllers.components.PowerBiComponentController;
import com.belbemex.core.controllers.components.SearchablePicklistController;
import com.belbemex.core.controllers.components.ShapeController;
import com.belbemex.core.controllers.components.TrueFalseController;
import com.belbemex.core.controllers.components.TrueFalseImageController;
import com.belbemex.core.controllers.components.WeightDisplayController;
import com.belbemex.core.controllers.components.editable.imageimport.ImageImportComponentController;
import com.belbemex.core.controllers.components.portal.HealthServiceComponentController;
import com.belbemex.core.controllers.components.portal.PatientPortalRegistrationController;
import com.belbemex.core.controllers.components.portal.PortalFrameComponent;
import com.belbemex.core.controllers.components.portal.RegistrationPairingComponent;
import com.belbemex.core.controllers.containers.DraftHubLayoutContainerController;
import com.belbemex.core.controllers.containers.GalleryLayoutComponent;
import com.belbemex.core.controllers.containers.HubLayoutContainerController;
import com.belbemex.core.controllers.containers.HubNavigationController;
import com.belbemex.core.controllers.containers.HubTileContainerController;
import com.belbemex.core.controllers.containers.gridlayout.GridLayoutController;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.ui.RepeatingRowGridBuilder;
import com.belbemex.core.medwayordering.component.MedwayOrderingComponentModel;
import com.belbemex.core.medwayordering.component.MedwayOrderingComponentScreen;
import com.belbemex.core.medwayordering.component.UIMedwayOrderingComponent;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.gridlayout.GridComponentModel;
import com.belbemex.core.models.components.BrowserComponentModel;
import com.belbemex.core.models.components.ButtonGroupModel;
import com.belbemex.core.models.components.CheckboxListComponentModel;
import com.belbemex.core.models.components.CommPrefComponentModel;
import com.belbemex.core.models.components.DatePickerModel;
import com.belbemex.core.models.components.DigitalSignatureModel;
import com.belbemex.core.models.components.DurationModel;
import com.belbemex.core.models.components.DynamicLabelModel;
import com.belbemex.core.models.components.HealthServiceComponentModel;
import com.belbemex.core.models.components.HeightDisplayComponentModel;
import com.belbemex.core.models.components.HiddenModel;
import com.belbemex.core.models.components.HubLinkComponentModel;
import com.belbemex.core.models.components.HyperlinkComponentModel;
import com.belbemex.core.models.components.ImageBoxModel;
import com.belbemex.core.models.components.ImageImportComponentModel;
import com.belbemex.core.models.components.LabelModel;
import com.belbemex.core.models.components.MigComponentModel;
import com.belbemex.core.models.components.MultiFunctionButtonModel;
import com.belbemex.core.models.components.MultiLineTextBoxModel;
import com.belbemex.core.models.components.MultiSelectListComponentModel;
import com.belbemex.core.models.components.NhsWidgetModel;
import com.belbemex.core.models.components.PatientPortalRegistrationComponentV2Model;
import com.belbemex.core.models.components.PowerBiComponentModel;
import com.belbemex.core.models.components.RadioButtonModel;
import com.belbemex.core.models.components.RegistrationPairingModel;
import com.belbemex.core.models.components.SearchablePicklistModel;
import com.belbemex.core.models.components.SegmentedComponentModel;
import com.belbemex.core.models.components.ShapeModel;
import com.belbemex.core.models.components.SingleLineTextBoxModel;
import com.belbemex.core.models.components.SingleSelectListComponentModel;
import com.belbemex.core.models.components.SliderModel;
import com.belbemex.core.models.components.TelephoneDiallingComponentModel;
import com.belbemex.core.models.components.TrueFalseControlModel;
import com.belbemex.core.models.components.TrueFalseImageComponentModel;
import com.belbemex.core.models.components.WeightDisplayComponentModel;
import com.belbemex.core.models.components.addressdisplaytextbox.AddressDisplayTextBoxModel;
import com.belbemex.core.models.components.button.ButtonModel;
import com.belbemex.core.models.components.button.SaveButtonModel;
import com.belbemex.core.models.components.containers.DraftHubLayoutContainerModel;
import com.belbemex.core.models.components.containers.GalleryLayoutContainerModel;
import com.belbemex.core.models.components.containers.GallerySplitViewModel;
import com.belbemex.core.models.components.containers.RepeatingRowContainerModel;
import com.belbemex.core.models.components.containers.SplitContainerModel;
import com.belbemex.core.models.components.countcomponent.CountComponentModel;
import com.belbemex.core.models.components.dataformat.DataFormatModel;
import com.belbemex.core.models.components.graph.GraphModel;
import com.belbemex.core.models.components.icon.IconModel;
import com.belbemex.core.models.components.letterscomponent.LettersModel;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.hub.HubNavigationModel;
import com.belbemex.core.models.hub.HubTileContainerModel;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.components.UIAddressDisplayTextBox;
import com.belbemex.core.views.components.UIBrowserComponent;
import com.belbemex.core.views.components.UIButtonGroup;
import com.belbemex.core.views.components.UICheckboxListComponent;
import com.belbemex.core.views.components.UICountComponent;
import com.belbemex.core.views.components.UIDataFormat;
import com.belbemex.core.views.components.UIDigitalSignature;
import com.belbemex.core.views.components.UIDuration;
import com.belbemex.core.views.components.UIDynamicLabel;
import com.belbemex.core.views.components.UIHeightDisplayComponent;
import com.belbemex.core.views.components.UIHidden;
import com.belbemex.core.views.components.UIHyperlink;
import com.belbemex.core.views.components.UIIcon;
import com.belbemex.core.views.components.UIImageBox;
import com.belbemex.core.views.components.UIImageImportComponent;
import com.belbemex.core.views.components.UILabel;
import com.belbemex.core.views.components.UIMigComponent;
import com.belbemex.core.views.components.UIMultiFunctionButton;
import com.belbemex.core.views.components.UIMultiLineTextBox;
import com.belbemex.core.views.components.UIMultiSelectListComponent;
import com.belbemex.core.views.components.UINhsWidget;
import com.belbemex.core.views.components.UIPowerBiComponent;
import com.belbemex.core.views.components.UIRadioButton;
import com.belbemex.core.views.components.UISearchablePicklist;
import com.belbemex.core.views.components.UISegmentedComponent;
import com.belbemex.core.views.components.UIShape;
import com.belbemex.core.views.components.UISingleLineTextBox;
import com.belbemex.core.views.components.UISingleSelectListComponent;
import com.belbemex.core.views.components.UISlider;
import com.belbemex.core.views.components.UITelephoneDiallingComponent;
import com.belbemex.core.views.components.UITrueFalse;
import com.belbemex.core.views.components.UITrueFalseImage;
import com.belbemex.core.views.components.UIWeightDisplayComponent;
import com.belbemex.core.views.components.button.UIButton;
import com.belbemex.core.views.components.button.UISaveButton;
import com.belbemex.core.views.components.communicationpreferences.UICommPrefComponent;
import com.belbemex.core.views.components.datepicker.UIDatePicker;
import com.belbemex.core.views.components.graphing.UIGraph;
import com.belbemex.core.views.components.letters.UIPatientLetters;
import com.belbemex.core.views.components.letterscomponent.UILettersComponent;
import com.belbemex.core.views.components.portal.UIHealthServiceComponent;
import com.belbemex.core.views.components.portal.UIPatientPortalRegistrationComponent;
import com.belbemex.core.views.containers.HubNavigationView;
import com.belbemex.core.views.containers.UIDraftHubLayoutContainer;
import com.belbemex.core.views.containers.UIGalleryLayoutContainer;
import com.belbemex.core.views.containers.UIHubLayoutContainer;
import com.belbemex.core.views.containers.UIHubTileContainer;
import com.belbemex.core.views.containers.gridlayout.UIGridLayout;
import com.belbemex.core.views.containers.splitcontainer.UIGallerySplitView;
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer;
import com.belbemex.core.views.text.UIBaseTextBox;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * One instance is tied to one activity: that activity is the Context of every view it creates and
 * the thread target used by onMainThread, so views built here belong to that activity.
 */
public class ComponentFactory {
    /**
     * Passed to every view constructor below, and also the object whose runOnUiThread moves view
     * creation onto the main thread in onMainThread.
     */
    private CoreBaseActivity activity;
    /**
     * Second chance for control ids that no case in createComponent's switch handles; it is asked
     * before the blank placeholder is used.
     */
    private FallbackControlFactory fallbackFactory;

    /**
     * Both fields are set only here and never reassigned by this class, so every later call uses
     * the same activity and the same fallback factory.
     */
    public ComponentFactory(CoreBaseActivity coreBaseActivity) {
        this.activity = coreBaseActivity;
        this.fallbackFactory = new FallbackControlFactory(coreBaseActivity);
    }

    /**
     * A WebView may only be made on a thread with a Looper, and its later calls must come from that
     * same thread; views holding one are made on the main thread, waited for when called from a
     * loader's worker thread.
     */
    private <V extends View> V onMainThread(Callable<V> create) {
        // FutureTask turns the Callable into a Runnable for the main thread while letting the
        // calling thread collect its result or exception afterwards.
        FutureTask<V> task = new FutureTask<>(create);
        // Activity.runOnUiThread runs the task at once when the caller is already on the main
        // thread and otherwise posts it to the main thread's queue; in the first case the task has
        // finished before get is reached, so calling this from the main thread does not wait on
        // itself.
        activity.runOnUiThread(task);
        try {
            // On a worker thread this blocks until the main thread has run the constructor, then
            // returns the view built there, so the caller continues with a view that was created
            // on the right thread.
            return task.get();
        } catch (Exception e) {
            // A constructor failure arrives as ExecutionException and an interrupted wait as
            // InterruptedException; both are rethrown unchecked, so builders need no throws clause
            // and the failure leaves createComponent before the controller is attached to any
            // parent.
            throw new RuntimeException(e);
        }
    }

    /**
     * Template for most builders below: typed model first, then controller and view, then the
     * optional parent link, and refresh last, so refresh only ever runs on a controller whose
     * model, view and parent are all in place. Reached from createComponent for
     * HYPERLINK_COMPONENT.
     */
    private HyperlinkComponentController createHyperlinkComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        // ComponentData.create reads the generic record as the class given; the controller is
        // handed this typed object, not componentData itself.
        HyperlinkComponentModel model = ComponentData.create(componentData, HyperlinkComponentModel.class);
        // The variable is declared raw, so the diamond's inferred type arguments do not constrain
        // it and the setModel and setView calls on it are unchecked; the pairing of model and view
        // rests on this method alone.
        HyperlinkComponentController hyperlinkComponent = new HyperlinkComponentController<>();
        hyperlinkComponent.setModel(model);
        // Each call creates a fresh view from the activity, so two records with identical data
        // still yield two separate views and controllers.
        UIHyperlink view = new UIHyperlink(activity);
        hyperlinkComponent.setView(view);
        // A null parent is allowed: the component is then returned without being added to any
        // controller tree.
        if (componentController != null) {
            componentController.addChild(hyperlinkComponent);
        }
        // With synchronous false the component comes back with model and view set but not
        // refreshed by this factory; only the true case triggers refresh here.
        if (synchronous) {
            hyperlinkComponent.refresh();
        }
        return hyperlinkComponent;
    }

    /**
     * Reached for ICON_COMPONENT; same sequence as the hyperlink builder, with IconModel deciding
     * how ComponentData.create reads the record.
     */
    private IconComponentController createIconComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        IconModel model = ComponentData.create(componentData, IconModel.class);
        IconComponentController iconComponent = new IconComponentController();
        iconComponent.setModel(model);
        UIIcon view = new UIIcon(activity);
        iconComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(iconComponent);
        }
        if (synchronous) {
            iconComponent.refresh();
        }
        return iconComponent;
    }

    /**
     * Reached for IMAGE_BOX. Model and view are new objects on every call, so repeated records
     * never share state through this factory.
     */
    private ImageBoxComponentController createImageBoxComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        ImageBoxModel model = ComponentData.create(componentData, ImageBoxModel.class);
        ImageBoxComponentController imageBoxComponent = new ImageBoxComponentController();
        imageBoxComponent.setModel(model);
        UIImageBox view = new UIImageBox(activity);
        imageBoxComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(imageBoxComponent);
        }
        if (synchronous) {
            imageBoxComponent.refresh();
        }
        return imageBoxComponent;
    }

    /**
     * Reached for IMAGE_IMPORT_COMPONENT; its view is built on whatever thread called
     * createComponent, unlike the two builders that go through onMainThread.
     */
    private ImageImportComponentController createImageImportComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        ImageImportComponentModel model = ComponentData.create(componentData, ImageImportComponentModel.class);
        ImageImportComponentController imageImportComponent = new ImageImportComponentController();
        imageImportComponent.setModel(model);
        UIImageImportComponent view = new UIImageImportComponent(activity);
        imageImportComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(imageImportComponent);
        }
        if (synchronous) {
            imageImportComponent.refresh();
        }
        return imageImportComponent;
    }

    /**
     * Reached for LABEL with a LabelModel and UILabel; the DYNAMIC_LABEL type is a different case,
     * handled by createDynamicLabel with its own model and view.
     */
    private LabelController createLabelComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        LabelModel model = ComponentData.create(componentData, LabelModel.class);
        LabelController labelComponent = new LabelController();
        labelComponent.setModel(model);
        UILabel view = new UILabel(activity);
        labelComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(labelComponent);
        }
        if (synchronous) {
            labelComponent.refresh();
        }
        return labelComponent;
    }

    /**
     * Used for PATIENT_LETTER_API only when AppPreferences reports the old letter mode; it pairs
     * LettersModel with the full UILettersComponent view, whereas createLetterFrameFallback reads
     * the same model class into a bare FrameLayout.
     */
    private LettersPresenter createLettersComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        LettersModel model = ComponentData.create(componentData, LettersModel.class);
        LettersPresenter lettersComponent = new LettersPresenter();
        lettersComponent.setModel(model);
        UILettersComponent view = new UILettersComponent(activity);
        lettersComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(lettersComponent);
        }
        if (synchronous) {
            lettersComponent.refresh();
        }
        return lettersComponent;
    }

    /**
     * Declared to return DataComponentView rather than its concrete screen class, so the switch
     * can store it directly, but any other caller would need a cast to reach screen-specific
     * methods.
     */
    private DataComponentView createMedwayOrderingComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        MedwayOrderingComponentModel model = ComponentData.create(componentData, MedwayOrderingComponentModel.class);
        MedwayOrderingComponentScreen medwayOrderingComponent = new MedwayOrderingComponentScreen();
        medwayOrderingComponent.setModel(model);
        UIMedwayOrderingComponent view = new UIMedwayOrderingComponent(activity);
        medwayOrderingComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(medwayOrderingComponent);
        }
        if (synchronous) {
            medwayOrderingComponent.refresh();
        }
        return medwayOrderingComponent;
    }

    /**
     * Reached for MIG_COMPONENT; also declared as DataComponentView, with MigComponentModel
     * deciding how the record is read.
     */
    private DataComponentView createMigComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        MigComponentModel model = ComponentData.create(componentData, MigComponentModel.class);
        MigComponentController migComponent = new MigComponentController();
        migComponent.setModel(model);
        UIMigComponent view = new UIMigComponent(activity);
        migComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(migComponent);
        }
        if (synchronous) {
            migComponent.refresh();
        }
        return migComponent;
    }

    /**
     * Reached for MULTI_FUNCTION_BUTTON; plain BUTTON and SAVE_BUTTON_COMPONENT records go to
     * createButton and createSaveButton, each with its own model class.
     */
    private MultiFunctionButtonController createMultiFunctionButton(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        MultiFunctionButtonModel model = ComponentData.create(componentData, MultiFunctionButtonModel.class);
        MultiFunctionButtonController multiFunctionButton = new MultiFunctionButtonController();
        multiFunctionButton.setModel(model);
        UIMultiFunctionButton view = new UIMultiFunctionButton(activity);
        multiFunctionButton.setView(view);
        if (componentController != null) {
            componentController.addChild(multiFunctionButton);
        }
        if (synchronous) {
            multiFunctionButton.refresh();
        }
        return multiFunctionButton;
    }

    /**
     * Reached for MULTILINE_TEXTBOX. The same editor class also serves single-line text boxes in
     * createSingleLineTextBox; here it is declared raw, so nothing but this code ties the model to
     * UIMultiLineTextBox.
     */
    private MultiLineTextBoxEditor createMultiLineTextBox(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        MultiLineTextBoxModel model = ComponentData.create(componentData, MultiLineTextBoxModel.class);
        MultiLineTextBoxEditor multiLineTextBox = new MultiLineTextBoxEditor<>();
        multiLineTextBox.setModel(model);
        UIMultiLineTextBox view = new UIMultiLineTextBox(activity);
        multiLineTextBox.setView(view);
        if (componentController != null) {
            componentController.addChild(multiLineTextBox);
        }
        if (synchronous) {
            multiLineTextBox.refresh();
        }
        return multiLineTextBox;
    }

    /**
     * Reached for MULTI_SELECT_LIST; single selection is a separate type with its own controller
     * class in createSingleSelectListComponent.
     */
    private MultiSelectListController createMultiSelectListComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        MultiSelectListComponentModel model = ComponentData.create(componentData, MultiSelectListComponentModel.class);
        MultiSelectListController multiSelectList = new MultiSelectListController<>();
        multiSelectList.setModel(model);
        UIMultiSelectListComponent view = new UIMultiSelectListComponent(activity);
        multiSelectList.setView(view);
        if (componentController != null) {
            componentController.addChild(multiSelectList);
        }
        if (synchronous) {
            multiSelectList.refresh();
        }
        return multiSelectList;
    }

    /**
     * One of two builders that cannot create its view on the calling thread; model setup still
     * happens on the caller's thread before the view exists.
     */
    private DataComponentView createNhsWidget(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        NhsWidgetModel model = ComponentData.create(componentData, NhsWidgetModel.class);
        NhsWidgetController nhsWidget = new NhsWidgetController();
        nhsWidget.setModel(model);
        // The lambda runs on the main thread; from a worker thread this line waits for it, and if
        // the constructor throws, the method ends here and no controller is added to the parent.
        UINhsWidget view = onMainThread(() -> new UINhsWidget(activity));
        nhsWidget.setView(view);
        if (componentController != null) {
            componentController.addChild(nhsWidget);
        }
        if (synchronous) {
            nhsWidget.refresh();
        }
        return nhsWidget;
    }

    /**
     * Used for PATIENT_LETTER_API when the old letter mode is off. Its parameter names differ from
     * the other builders but play the same roles, with refresh standing where synchronous stands
     * elsewhere.
     */
    private LettersComponentController createLetterFrameFallback(ComponentData data, ComponentController controller, boolean refresh) {
        LettersModel model = ComponentData.create(data, LettersModel.class);
        LettersComponentController lettersFrameController = new LettersComponentController();
        lettersFrameController.setModel(model);
        // A bare FrameLayout is the whole view this factory supplies on this path; no
        // letters-specific view class is created.
        FrameLayout frameLayout = new FrameLayout(activity);
        lettersFrameController.setView(frameLayout);
        if (controller != null) {
            controller.addChild(lettersFrameController);
        }
        if (refresh) {
            lettersFrameController.refresh();
        }
        return lettersFrameController;
    }

    /**
     * Reached for PATIENT_LETTER. The view is set before the model here, and the model is the raw
     * componentData itself, because no typed model class is applied with ComponentData.create.
     */
    private PatientLettersController createPatientLetters(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        UIPatientLetters view = new UIPatientLetters(activity);
        PatientLettersController patientLetters = new PatientLettersController();
        patientLetters.setView(view);
        patientLetters.setModel(componentData);
        if (componentController != null) {
            componentController.addChild(patientLetters);
        }
        if (synchronous) {
            patientLetters.refresh();
        }
        return patientLetters;
    }

    /**
     * Reached for PATIENT_PORTAL_REGISTRATION_V2_COMPONENT. The view is created before the
     * controller, but the two are only linked when setView runs, so that order of construction
     * does not change the result.
     */
    private PatientPortalRegistrationController createPatientPortalRegistrationV2(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        PatientPortalRegistrationComponentV2Model model = ComponentData.create(componentData, PatientPortalRegistrationComponentV2Model.class);
        UIPatientPortalRegistrationComponent view = new UIPatientPortalRegistrationComponent(activity);
        PatientPortalRegistrationController portalRegistrationComponent = new PatientPortalRegistrationController();
        portalRegistrationComponent.setModel(model);
        portalRegistrationComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(portalRegistrationComponent);
        }
        if (synchronous) {
            portalRegistrationComponent.refresh();
        }
        return portalRegistrationComponent;
    }

    /**
     * Reached for PATIENT_PORTAL_REGISTRATION_V3_COMPONENT; it shares no model or view class with
     * the V2 builder above.
     */
    private PortalFrameComponent createPatientPortalRegistrationV3(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        // The record is read back as the base ComponentData class, so this path has no
        // registration-specific model type.
        ComponentData model = ComponentData.create(componentData, ComponentData.class);
        // As on the letters frame path, a bare FrameLayout is the only view supplied.
        FrameLayout frameLayout = new FrameLayout(activity);
        PortalFrameComponent portalRegistrationComponent = new PortalFrameComponent();
        portalRegistrationComponent.setModel(model);
        portalRegistrationComponent.setView(frameLayout);
        if (componentController != null) {
            componentController.addChild(portalRegistrationComponent);
        }
        if (synchronous) {
            portalRegistrationComponent.refresh();
        }
        return portalRegistrationComponent;
    }

    /**
     * The second builder whose view is created through onMainThread; every other step follows the
     * common sequence on the calling thread.
     */
    private DataComponentView createPowerBiComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        PowerBiComponentModel model = ComponentData.create(componentData, PowerBiComponentModel.class);
        PowerBiComponentController powerBiComponent = new PowerBiComponentController();
        powerBiComponent.setModel(model);
        // Returns only after the main thread has constructed the view; a failure there surfaces as
        // a RuntimeException before setView, so nothing is attached to the parent.
        UIPowerBiComponent view = onMainThread(() -> new UIPowerBiComponent(activity));
        powerBiComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(powerBiComponent);
        }
        if (synchronous) {
            powerBiComponent.refresh();
        }
        return powerBiComponent;
    }

    /**
     * Reached for RADIO_BUTTON; the controller class is created and wired exactly as the other
     * field controllers are.
     */
    private OptionFieldSelector createRadioButton(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        RadioButtonModel model = ComponentData.create(componentData, RadioButtonModel.class);
        OptionFieldSelector radioButton = new OptionFieldSelector();
        radioButton.setModel(model);
        UIRadioButton view = new UIRadioButton(activity);
        radioButton.setView(view);
        if (componentController != null) {
            componentController.addChild(radioButton);
        }
        if (synchronous) {
            radioButton.refresh();
        }
        return radioButton;
    }

    /**
     * Reached for REGISTRATION_PAIRING.
     */
    private RegistrationPairingComponent createRegistrationPairing(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        RegistrationPairingModel model = ComponentData.create(componentData, RegistrationPairingModel.class);
        RegistrationPairingComponent pairingComponent = new RegistrationPairingComponent();
        pairingComponent.setModel(model);
        // A plain empty View is supplied, so this component brings no dedicated view class into
        // the layout.
        View view = new View(activity);
        pairingComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(pairingComponent);
        }
        if (synchronous) {
            pairingComponent.refresh();
        }
        return pairingComponent;
    }

    /**
     * Reached for SAVE_BUTTON_COMPONENT, the last case in the switch; the view is passed straight
     * into setView with no local variable, but the order of steps is the same.
     */
    private DataComponentView createSaveButton(ComponentData componentData, ComponentController componentController, boolean synchronous) {

        SaveButtonModel model = ComponentData.create(componentData, SaveButtonModel.class);
        SaveButtonController saveButton = new SaveButtonController();
        saveButton.setModel(model);
        saveButton.setView(new UISaveButton(activity));

        if (componentController != null) {
            componentController.addChild(saveButton);
        }

        if (synchronous) {
            saveButton.refresh();
        }

        return saveButton;
    }

    /**
     * Reached for SEARCHABLE_PICKLIST; declared to return DataComponentView, so only the common
     * interface is visible to callers.
     */
    private DataComponentView createSearchablePicklist(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SearchablePicklistModel model = ComponentData.create(componentData, SearchablePicklistModel.class);
        SearchablePicklistController searchablePicklist = new SearchablePicklistController();
        searchablePicklist.setModel(model);
        UISearchablePicklist view = new UISearchablePicklist(activity);
        searchablePicklist.setView(view);
        if (componentController != null) {
            componentController.addChild(searchablePicklist);
        }
        if (synchronous) {
            searchablePicklist.refresh();
        }
        return searchablePicklist;
    }

    /**
     * Reached for SEGMENTED_COMPONENT; SegmentedComponentModel decides how the record is read
     * before the editor is paired with UISegmentedComponent.
     */
    private SegmentedFieldEditor createSegmentedComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SegmentedComponentModel model = ComponentData.create(componentData, SegmentedComponentModel.class);
        SegmentedFieldEditor segmentedFieldEditor = new SegmentedFieldEditor();
        segmentedFieldEditor.setModel(model);
        UISegmentedComponent view = new UISegmentedComponent(activity);
        segmentedFieldEditor.setView(view);
        if (componentController != null) {
            componentController.addChild(segmentedFieldEditor);
        }
        if (synchronous) {
            segmentedFieldEditor.refresh();
        }
        return segmentedFieldEditor;
    }

    /**
     * Reached for SHAPE_COMPONENT.
     */
    private ShapeController createShapeComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        ShapeModel model = ComponentData.create(componentData, ShapeModel.class);
        ShapeController shapeComponent = new ShapeController();
        shapeComponent.setModel(model);
        UIShape view = new UIShape(activity);
        shapeComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(shapeComponent);
        }
        if (synchronous) {
            shapeComponent.refresh();
        }
        return shapeComponent;
    }

    /**
     * Reached for SINGLE_LINE_TEXTBOX. This is the only builder that states full type arguments
     * for its controller, so here the compiler checks that SingleLineTextBoxModel and
     * UISingleLineTextBox fit the editor.
     */
    private MultiLineTextBoxEditor<SingleLineTextBoxModel, UISingleLineTextBox> createSingleLineTextBox(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SingleLineTextBoxModel model = ComponentData.create(componentData, SingleLineTextBoxModel.class);
        MultiLineTextBoxEditor<SingleLineTextBoxModel, UISingleLineTextBox> singleLineTextBoxComponent = new MultiLineTextBoxEditor<>();
        singleLineTextBoxComponent.setModel(model);
        UISingleLineTextBox view = new UISingleLineTextBox(activity);
        singleLineTextBoxComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(singleLineTextBoxComponent);
        }
        if (synchronous) {
            singleLineTextBoxComponent.refresh();
        }
        return singleLineTextBoxComponent;
    }

    /**
     * Reached for SINGLE_SELECT_LIST.
     */
    private SingleSelectListController createSingleSelectListComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SingleSelectListComponentModel model = ComponentData.create(componentData, SingleSelectListComponentModel.class);
        SingleSelectListController singleSelectList = new SingleSelectListController();
        singleSelectList.setModel(model);
        UISingleSelectListComponent view = new UISingleSelectListComponent(activity);
        singleSelectList.setView(view);
        if (componentController != null) {
            componentController.addChild(singleSelectList);
        }
        if (synchronous) {
            singleSelectList.refresh();
        }
        return singleSelectList;
    }

    /**
     * Reached for ADDRESS_DISPLAY_TEXTBOX; if its view is a UIBaseTextBox, createComponent later
     * links it to a touch interceptor in the same way as the other text boxes.
     */
    private AddressDisplayTextBoxController createAddressDisplayTextBox(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        AddressDisplayTextBoxModel model = ComponentData.create(componentData, AddressDisplayTextBoxModel.class);
        AddressDisplayTextBoxController addressDisplayTextBox = new AddressDisplayTextBoxController();
        addressDisplayTextBox.setModel(model);
        UIAddressDisplayTextBox view = new UIAddressDisplayTextBox(activity);
        addressDisplayTextBox.setView(view);
        if (componentController != null) {
            componentController.addChild(addressDisplayTextBox);
        }
        if (synchronous) {
            addressDisplayTextBox.refresh();
        }
        return addressDisplayTextBox;
    }

    /**
     * Reached for SLIDER. Example: a record mapped to SLIDER with a non-null parent and
     * synchronous true yields a SliderComponent holding a UISlider, already added to the parent
     * and refreshed.
     */
    private SliderComponent createSliderComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SliderModel model = ComponentData.create(componentData, SliderModel.class);
        SliderComponent sliderComponent = new SliderComponent();
        sliderComponent.setModel(model);
        UISlider view = new UISlider(activity);
        sliderComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(sliderComponent);
        }
        if (synchronous) {
            sliderComponent.refresh();
        }
        return sliderComponent;
    }

    /**
     * Reached for BROWSER_COMPONENT. Its view is created before the controller and directly on the
     * calling thread, not through onMainThread.
     */
    private BrowserComponentController createBrowserComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        BrowserComponentModel model = ComponentData.create(componentData, BrowserComponentModel.class);
        UIBrowserComponent view = new UIBrowserComponent(activity);

        BrowserComponentController browserComponentController = new BrowserComponentController();
        browserComponentController.setModel(model);
        browserComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(browserComponentController);
        }

        if (synchronous) {
            browserComponentController.refresh();
        }

        return browserComponentController;
    }

    /**
     * Reached for SPLIT_CONTAINER; GALLERY_SPLIT_VIEW records use a different model, controller
     * and view in createGallerySplitView.
     */
    private SplitContainerFragment createSplitContainer(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        SplitContainerModel model = ComponentData.create(componentData, SplitContainerModel.class);

        SplitContainerFragment splitContainerFragment = new SplitContainerFragment();
        splitContainerFragment.setModel(model);
        UISplitContainer view = new UISplitContainer(activity);
        splitContainerFragment.setView(view);

        if (componentController != null) {
            componentController.addChild(splitContainerFragment);
        }

        if (synchronous) {
            splitContainerFragment.refresh();
        }

        return splitContainerFragment;
    }

    /**
     * Reached for BUTTON.
     */
    private ButtonController createButton(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        ButtonModel model = ComponentData.create(componentData, ButtonModel.class);

        ButtonController buttonComponentController = new ButtonController();
        buttonComponentController.setModel(model);
        UIButton view = new UIButton(activity);
        buttonComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(buttonComponentController);
        }

        if (synchronous) {
            buttonComponentController.refresh();
        }

        return buttonComponentController;
    }

    /**
     * Reached for TELEPHONE_DIALLING_COMPONENT.
     */
    private TelephoneDiallingFieldController createTelephoneDiallingComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        TelephoneDiallingComponentModel model = ComponentData.create(componentData, TelephoneDiallingComponentModel.class);

        TelephoneDiallingFieldController telephoneDiallingComponentController = new TelephoneDiallingFieldController();
        telephoneDiallingComponentController.setModel(model);
        UITelephoneDiallingComponent view = new UITelephoneDiallingComponent(activity);
        telephoneDiallingComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(telephoneDiallingComponentController);
        }

        if (synchronous) {
            telephoneDiallingComponentController.refresh();
        }

        return telephoneDiallingComponentController;
    }

    /**
     * Reached for BUTTON_GROUP; the view is created first, and the controller receives model then
     * view.
     */
    private ButtonGroupFieldController createButtonGroup(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        ButtonGroupModel model = ComponentData.create(componentData, ButtonGroupModel.class);
        UIButtonGroup view = new UIButtonGroup(activity);

        ButtonGroupFieldController buttonGroupComponentController = new ButtonGroupFieldController();
        buttonGroupComponentController.setModel(model);
        buttonGroupComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(buttonGroupComponentController);
        }

        if (synchronous) {
            buttonGroupComponentController.refresh();
        }

        return buttonGroupComponentController;
    }

    /**
     * Reached for TRUE_FALSE_CONTROL; TRUE_FALSE_IMAGE_COMPONENT has its own builder with an image
     * view.
     */
    private TrueFalseController createTrueFalseControl(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        TrueFalseControlModel model = ComponentData.create(componentData, TrueFalseControlModel.class);

        TrueFalseController trueFalseComponentController = new TrueFalseController();
        trueFalseComponentController.setModel(model);
        UITrueFalse view = new UITrueFalse(activity);
        trueFalseComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(trueFalseComponentController);
        }

        if (synchronous) {
            trueFalseComponentController.refresh();
        }

        return trueFalseComponentController;
    }

    /**
     * Reached for CHECKBOX_LIST; the presenter is created with a diamond into a raw variable, so
     * its model and view setters are unchecked.
     */
    private CheckboxListPresenter createCheckboxList(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        CheckboxListComponentModel model = ComponentData.create(componentData, CheckboxListComponentModel.class);
        UICheckboxListComponent view = new UICheckboxListComponent(activity);

        CheckboxListPresenter checkboxListPresenter = new CheckboxListPresenter<>();
        checkboxListPresenter.setModel(model);
        checkboxListPresenter.setView(view);

        if (componentController != null) {
            componentController.addChild(checkboxListPresenter);
        }

        if (synchronous) {
            checkboxListPresenter.refresh();
        }

        return checkboxListPresenter;
    }

    /**
     * Reached for TRUE_FALSE_IMAGE_COMPONENT, pairing TrueFalseImageComponentModel with
     * UITrueFalseImage.
     */
    private TrueFalseImageController createTrueFalseImageComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        TrueFalseImageComponentModel model = ComponentData.create(componentData, TrueFalseImageComponentModel.class);

        TrueFalseImageController trueFalseImageComponentController = new TrueFalseImageController();
        trueFalseImageComponentController.setModel(model);
        UITrueFalseImage view = new UITrueFalseImage(activity);
        trueFalseImageComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(trueFalseImageComponentController);
        }

        if (synchronous) {
            trueFalseImageComponentController.refresh();
        }

        return trueFalseImageComponentController;
    }

    /**
     * Reached for WEIGHT_DISPLAY_COMPONENT.
     */
    private WeightDisplayController createWeightDisplayComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        WeightDisplayComponentModel model = ComponentData.create(componentData, WeightDisplayComponentModel.class);

        WeightDisplayController weightDisplayComponentController = new WeightDisplayController();
        weightDisplayComponentController.setModel(model);
        UIWeightDisplayComponent view = new UIWeightDisplayComponent(activity);
        weightDisplayComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(weightDisplayComponentController);
        }

        if (synchronous) {
            weightDisplayComponentController.refresh();
        }

        return weightDisplayComponentController;
    }

    /**
     * Reached for COUNT_COMPONENT.
     */
    private CountComponentController createCountComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        CountComponentModel model = ComponentData.create(componentData, CountComponentModel.class);
        CountComponentController countComponentController = new CountComponentController();
        countComponentController.setModel(model);
        UICountComponent view = new UICountComponent(activity);
        countComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(countComponentController);
        }

        if (synchronous) {
            countComponentController.refresh();
        }

        return countComponentController;
    }

    /**
     * Reached for DATA_FORMAT_COMPONENT.
     */
    private DataFormatController createDataFormatComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DataFormatModel model = ComponentData.create(componentData, DataFormatModel.class);
        DataFormatController dataFormatComponentController = new DataFormatController();
        dataFormatComponentController.setModel(model);
        UIDataFormat view = new UIDataFormat(activity);
        dataFormatComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(dataFormatComponentController);
        }

        if (synchronous) {
            dataFormatComponentController.refresh();
        }

        return dataFormatComponentController;
    }

    /**
     * Reached for DATE_PICKER.
     */
    private DatePickerField createDatePicker(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DatePickerModel model = ComponentData.create(componentData, DatePickerModel.class);
        DatePickerField datePickerController = new DatePickerField();
        datePickerController.setModel(model);
        UIDatePicker view = new UIDatePicker(activity);
        datePickerController.setView(view);

        if (componentController != null) {
            componentController.addChild(datePickerController);
        }

        if (synchronous) {
            datePickerController.refresh();
        }

        return datePickerController;
    }

    /**
     * Reached for DIGITAL_SIGNATURE_COMPONENT; the view is created before the controller, as in
     * the button group builder.
     */
    private DigitalSignatureField createDigitalSignature(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DigitalSignatureModel model = ComponentData.create(componentData, DigitalSignatureModel.class);
        UIDigitalSignature view = new UIDigitalSignature(activity);

        DigitalSignatureField digitalSignatureComponentController = new DigitalSignatureField();
        digitalSignatureComponentController.setModel(model);
        digitalSignatureComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(digitalSignatureComponentController);
        }

        if (synchronous) {
            digitalSignatureComponentController.refresh();
        }

        return digitalSignatureComponentController;
    }

    /**
     * Reached for DRAFT_HUB_LAYOUT_CONTAINER; no public variant taking a ready model exists for it
     * in this class.
     */
    private DraftHubLayoutContainerController createDraftHubLayoutContainer(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DraftHubLayoutContainerModel model = ComponentData.create(componentData, DraftHubLayoutContainerModel.class);

        DraftHubLayoutContainerController draftHubLayoutContainerComponentController = new DraftHubLayoutContainerController();
        draftHubLayoutContainerComponentController.setModel(model);
        UIDraftHubLayoutContainer view = new UIDraftHubLayoutContainer(activity);
        draftHubLayoutContainerComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(draftHubLayoutContainerComponentController);
        }

        if (synchronous) {
            draftHubLayoutContainerComponentController.refresh();
        }

        return draftHubLayoutContainerComponentController;
    }

    /**
     * Reached for DURATION.
     */
    private DurationComponentController createDurationComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DurationModel model = ComponentData.create(componentData, DurationModel.class);

        DurationComponentController durationComponentController = new DurationComponentController();
        durationComponentController.setModel(model);
        UIDuration view = new UIDuration(activity);
        durationComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(durationComponentController);
        }

        if (synchronous) {
            durationComponentController.refresh();
        }

        return durationComponentController;
    }

    /**
     * Reached for DYNAMIC_LABEL. No dedicated controller class is used: DefaultComponentController
     * carries the DynamicLabelModel and UIDynamicLabel.
     */
    private DefaultComponentController createDynamicLabel(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        DynamicLabelModel model = ComponentData.create(componentData, DynamicLabelModel.class);

        DefaultComponentController dynamicLabelComponentController = new DefaultComponentController();
        dynamicLabelComponentController.setModel(model);
        UIDynamicLabel view = new UIDynamicLabel(activity);
        dynamicLabelComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(dynamicLabelComponentController);
        }

        if (synchronous) {
            dynamicLabelComponentController.refresh();
        }

        return dynamicLabelComponentController;
    }

    /**
     * Last resort in createComponent when neither a switch case nor the fallback factory produced
     * a controller. It takes no synchronous flag, never calls refresh, and keeps the raw record as
     * its model.
     */
    private DataComponentView createFallbackView(ComponentData componentData, ComponentController componentController) {

        // The empty braces declare an anonymous subclass, so a DataComponentView can be created
        // here with no behaviour beyond the base class.
        DataComponentView<ComponentData, View> component = new DataComponentView<ComponentData, View>() {
        };
        component.setModel(componentData);
        // A blank View fills the slot, so the parent still receives a child for a record whose
        // type nothing could build.
        View view = new View(activity);
        component.setView(view);
        if (componentController != null) {
            componentController.addChild(component);
        }
        return component;
    }

    /**
     * Reached for GALLERY_LAYOUT_CONTAINER.
     */
    private GalleryLayoutComponent createGalleryLayoutContainer(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        GalleryLayoutContainerModel model = ComponentData.create(componentData, GalleryLayoutContainerModel.class);
        GalleryLayoutComponent galleryLayout = new GalleryLayoutComponent();
        galleryLayout.setModel(model);
        UIGalleryLayoutContainer view = new UIGalleryLayoutContainer(activity);
        galleryLayout.setView(view);
        if (componentController != null) {
            componentController.addChild(galleryLayout);
        }
        if (synchronous) {
            galleryLayout.refresh();
        }
        return galleryLayout;
    }

    /**
     * Reached for GALLERY_SPLIT_VIEW; unrelated to the split container despite the shared view
     * package.
     */
    private HubGalleryFragment createGallerySplitView(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        GallerySplitViewModel model = ComponentData.create(componentData, GallerySplitViewModel.class);
        HubGalleryFragment gallerySplitView = new HubGalleryFragment();
        gallerySplitView.setModel(model);
        UIGallerySplitView view = new UIGallerySplitView(activity);
        gallerySplitView.setView(view);
        if (componentController != null) {
            componentController.addChild(gallerySplitView);
        }
        if (synchronous) {
            gallerySplitView.refresh();
        }
        return gallerySplitView;
    }

    /**
     * Reached for GRAPH; the view is built first and then handed to the controller with the
     * GraphModel.
     */
    private GraphComponentController createGraphComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        GraphModel model = ComponentData.create(componentData, GraphModel.class);
        UIGraph uiGraph = new UIGraph(activity);

        GraphComponentController graphComponent = new GraphComponentController();
        graphComponent.setModel(model);
        graphComponent.setView(uiGraph);

        if (componentController != null) {
            componentController.addChild(graphComponent);
        }

        if (synchronous) {
            graphComponent.refresh();
        }

        return graphComponent;
    }

    /**
     * Reached for REPEATING_ROW_CONTAINER. Unlike the others, the controller is created before the
     * model, and the record is first read as RepeatingRowContainerModel and then converted to a
     * GridComponentModel, so this container runs as a grid layout.
     */
    private GridLayoutController createRepeatingRowContainer(ComponentData componentData, ComponentController componentController, boolean synchronous) {

        GridLayoutController repeatingRowContainer = new GridLayoutController();
        // buildGridComponent takes the typed repeating-row model and returns the grid model that
        // the controller receives; the repeating-row model itself is not kept by this method.
        GridComponentModel model = RepeatingRowGridBuilder.buildGridComponent(ComponentData.create(componentData, RepeatingRowContainerModel.class));
        UIGridLayout view = new UIGridLayout(activity, null);
        repeatingRowContainer.setModel(model);
        repeatingRowContainer.setView(view);
        if (componentController != null) {
            componentController.addChild(repeatingRowContainer);
        }
        if (synchronous) {
            repeatingRowContainer.refresh();
        }

        return repeatingRowContainer;
    }

    /**
     * Reached for HEIGHT_DISPLAY_COMPONENT.
     */
    private HeightDisplayComponentController createHeightDisplayComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        HeightDisplayComponentModel model = ComponentData.create(componentData, HeightDisplayComponentModel.class);

        HeightDisplayComponentController heightDisplayComponentController = new HeightDisplayComponentController();
        heightDisplayComponentController.setModel(model);
        UIHeightDisplayComponent view = new UIHeightDisplayComponent(activity);
        heightDisplayComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(heightDisplayComponentController);
        }

        if (synchronous) {
            heightDisplayComponentController.refresh();
        }

        return heightDisplayComponentController;
    }

    /**
     * Reached for HIDDEN_COMPONENT; it still gets a UIHidden view and the usual parent link and
     * refresh.
     */
    private HiddenFormField createHiddenComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        HiddenModel model = ComponentData.create(componentData, HiddenModel.class);

        HiddenFormField hiddenComponentController = new HiddenFormField();
        hiddenComponentController.setModel(model);
        UIHidden view = new UIHidden(activity);
        hiddenComponentController.setView(view);

        if (componentController != null) {
            componentController.addChild(hiddenComponentController);
        }

        if (synchronous) {
            hiddenComponentController.refresh();
        }

        return hiddenComponentController;
    }

    /**
     * Reached for HUB_LINK_COMPONENT; model and controller are its own, and only the view class is
     * shared with hyperlinks.
     */
    private HubLinkComponentController createHubLinkComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {
        HubLinkComponentModel model = ComponentData.create(componentData, HubLinkComponentModel.class);
        HubLinkComponentController hubLinkComponent = new HubLinkComponentController();
        hubLinkComponent.setModel(model);
        UIHyperlink view = new UIHyperlink(activity); // HubLinkComponent uses HyperLinkComponent view
        hubLinkComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(hubLinkComponent);
        }
        if (synchronous) {
            hubLinkComponent.refresh();
        }
        return hubLinkComponent;
    }

    /**
     * Reached for the HUB_LAYOUT_CONTAINER type: a record of that type becomes a hub tile
     * container here, not the HubLayoutContainerController built by createHubLayoutContainer.
     */
    private HubTileContainerController createHubTileContainerFromData(ComponentData data, ComponentController componentController, boolean synchronous) {
        HubTileContainerModel model = ComponentData.create(data, HubTileContainerModel.class);
        HubTileContainerController hubTile = new HubTileContainerController();
        hubTile.setModel(model);
        UIHubTileContainer view = new UIHubTileContainer(activity);
        hubTile.setView(view);
        if (componentController != null) {
            componentController.addChild(hubTile);
        }

        if (synchronous) {
            hubTile.refresh();
        }

        return hubTile;
    }

    /**
     * Public variant for callers that already hold a HubTileContainerModel; it skips
     * ComponentData.create and from there matches createHubTileContainerFromData.
     */
    public HubTileContainerController createHubTileContainer(HubTileContainerModel model, ComponentController componentController, boolean synchronous) {
        HubTileContainerController hubTile = new HubTileContainerController();
        hubTile.setModel(model);
        UIHubTileContainer view = new UIHubTileContainer(activity);
        hubTile.setView(view);
        if (componentController != null) {
            componentController.addChild(hubTile);
        }

        if (synchronous) {
            hubTile.refresh();
        }

        return hubTile;
    }

    /**
     * Public and not reached from createComponent's switch, so a caller holding such a record must
     * call this method directly.
     */
    public CommPrefComponentController createCommPrefComponent(ComponentData data, ComponentController componentController, boolean synchronous) {
        CommPrefComponentModel model = ComponentData.create(data, CommPrefComponentModel.class);
        CommPrefComponentController commPrefComponent = new CommPrefComponentController();
        commPrefComponent.setModel(model);
        UICommPrefComponent view = new UICommPrefComponent(activity);
        commPrefComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(commPrefComponent);
        }
        if (synchronous) {
            commPrefComponent.refresh();
        }
        return commPrefComponent;
    }

    /**
     * Central entry point. The switch picks the builder for the record's type, a type with no case
     * goes to FallbackControlFactory, and a placeholder covers what that factory declines, so when
     * every step returns normally the result is never null. Example: when usesOldPatientLetter is
     * false, a PATIENT_LETTER_API record yields a LettersComponentController over a FrameLayout.
     */
    public DataComponentView createComponent(ComponentData componentData, ComponentController componentController, boolean synchronous) {

        // A null record is rejected before getControlId could be called on it; the exception
        // carries no message.
        if (componentData == null) {
            throw new IllegalArgumentException();
        }
        // The control id is looked up as a GUID, and the resulting enum alone decides which
        // builder runs.
        ComponentType type = ComponentType.fromGuid(componentData.getControlId());
        // Stays null for any type the switch does not list, which is what sends the record to the
        // fallbacks below.
        DataComponentView subcomponentController = null;

        // Each case only assigns and breaks; with no default branch, unlisted types leave the
        // switch with the variable still null.
        switch (type) {
            case SINGLE_LINE_TEXTBOX:
                subcomponentController = createSingleLineTextBox(componentData, componentController, synchronous);
                break;

            case MULTILINE_TEXTBOX:
                subcomponentController = createMultiLineTextBox(componentData, componentController, synchronous);
                break;

            case DATE_PICKER:
                subcomponentController = createDatePicker(componentData, componentController, synchronous);
                break;
            case COUNT_COMPONENT:
                subcomponentController = createCountComponent(componentData, componentController, synchronous);
                break;
            case RADIO_BUTTON:
                subcomponentController = createRadioButton(componentData, componentController, synchronous);
                break;
            case TRUE_FALSE_CONTROL:
                subcomponentController = createTrueFalseControl(componentData, componentController, synchronous);
                break;

            case TRUE_FALSE_IMAGE_COMPONENT:
                subcomponentController = createTrueFalseImageComponent(componentData, componentController, synchronous);
                break;

            case ADDRESS_DISPLAY_TEXTBOX:
                subcomponentController = createAddressDisplayTextBox(componentData, componentController, synchronous);
                break;

            case LABEL:
                subcomponentController = createLabelComponent(componentData, componentController, synchronous);
                break;

            case MULTI_FUNCTION_BUTTON:
                subcomponentController = createMultiFunctionButton(componentData, componentController, synchronous);
                break;

            case REGISTRATION_PAIRING:
                subcomponentController = createRegistrationPairing(componentData, componentController, synchronous);
                break;

            case PATIENT_PORTAL_REGISTRATION_V3_COMPONENT:
                subcomponentController = createPatientPortalRegistrationV3(componentData, componentController, synchronous);
                break;

            case PATIENT_PORTAL_REGISTRATION_V2_COMPONENT:
                subcomponentController = createPatientPortalRegistrationV2(componentData, componentController, synchronous);
                break;

            case PATIENT_LETTER:
                subcomponentController = createPatientLetters(componentData, componentController, synchronous);
                break;

            case PATIENT_LETTER_API:
                // A new AppPreferences is made for each such record and asked
                // usesOldPatientLetter. True gives LettersPresenter with UILettersComponent; false
                // gives LettersComponentController with a bare FrameLayout, both read from
                // LettersModel.
                if (new AppPreferences(activity).usesOldPatientLetter()) {
                    subcomponentController = createLettersComponent(componentData, componentController, synchronous);
                } else {
                    subcomponentController = createLetterFrameFallback(componentData, componentController, synchronous);
                }
                break;

            case HUB_LINK_COMPONENT:
                subcomponentController = createHubLinkComponent(componentData, componentController, synchronous);
                break;

            case MULTI_SELECT_LIST:
                subcomponentController = createMultiSelectListComponent(componentData, componentController, synchronous);
                break;

            case SINGLE_SELECT_LIST:
                subcomponentController = createSingleSelectListComponent(componentData, componentController, synchronous);
                break;

            case HYPERLINK_COMPONENT:
                subcomponentController = createHyperlinkComponent(componentData, componentController, synchronous);
                break;

            case HUB_LAYOUT_CONTAINER:
                // This case builds a hub tile container from the record; see
                // createHubTileContainerFromData.
                subcomponentController = createHubTileContainerFromData(componentData, componentController, synchronous);
                break;

            case DRAFT_HUB_LAYOUT_CONTAINER:
                subcomponentController = createDraftHubLayoutContainer(componentData, componentController, synchronous);
                break;

            case IMAGE_BOX:
                subcomponentController = createImageBoxComponent(componentData, componentController, synchronous);
                break;

            case SLIDER:
                subcomponentController = createSliderComponent(componentData, componentController, synchronous);
                break;

            case DATA_FORMAT_COMPONENT:
                subcomponentController = createDataFormatComponent(componentData, componentController, synchronous);
                break;

            case SHAPE_COMPONENT:
                subcomponentController = createShapeComponent(componentData, componentController, synchronous);
                break;

            case GALLERY_SPLIT_VIEW:
                subcomponentController = createGallerySplitView(componentData, componentController, synchronous);
                break;

            case GALLERY_LAYOUT_CONTAINER:
                subcomponentController = createGalleryLayoutContainer(componentData, componentController, synchronous);
                break;

            case NHS_WIDGET:
                // One of the two cases whose builder waits for the main thread to create its view,
                // so on a worker thread this call blocks until that has run.
                subcomponentController = createNhsWidget(componentData, componentController, synchronous);
                break;

            case ICON_COMPONENT:
                subcomponentController = createIconComponent(componentData, componentController, synchronous);
                break;

            case REPEATING_ROW_CONTAINER:
                subcomponentController = createRepeatingRowContainer(componentData, componentController, synchronous);
                break;

            case BROWSER_COMPONENT:
                subcomponentController = createBrowserComponent(componentData, componentController, synchronous);
                break;

            case SPLIT_CONTAINER:
                subcomponentController = createSplitContainer(componentData, componentController, synchronous);
                break;

            case BUTTON:
                subcomponentController = createButton(componentData, componentController, synchronous);
                break;

            case TELEPHONE_DIALLING_COMPONENT:
                subcomponentController = createTelephoneDiallingComponent(componentData, componentController, synchronous);
                break;

            case BUTTON_GROUP:
                subcomponentController = createButtonGroup(componentData, componentController, synchronous);
                break;
            case CHECKBOX_LIST:
                subcomponentController = createCheckboxList(componentData, componentController, synchronous);
                break;

            case WEIGHT_DISPLAY_COMPONENT:
                subcomponentController = createWeightDisplayComponent(componentData, componentController, synchronous);
                break;

            case MIG_COMPONENT:
                subcomponentController = createMigComponent(componentData, componentController, synchronous);
                break;

            case POWER_BI_REPORTING_COMPONENT:
                subcomponentController = createPowerBiComponent(componentData, componentController, synchronous);
                break;

            case DIGITAL_SIGNATURE_COMPONENT:
                subcomponentController = createDigitalSignature(componentData, componentController, synchronous);
                break;

            case DURATION:
                subcomponentController = createDurationComponent(componentData, componentController, synchronous);
                break;

            case MEDWAY_ORDERING_COMPONENT:
                subcomponentController = createMedwayOrderingComponent(componentData, componentController, synchronous);
                break;

            case SEGMENTED_COMPONENT:
                subcomponentController = createSegmentedComponent(componentData, componentController, synchronous);
                break;

            case SEARCHABLE_PICKLIST:
                subcomponentController = createSearchablePicklist(componentData, componentController, synchronous);
                break;

            case IMAGE_IMPORT_COMPONENT:
                subcomponentController = createImageImportComponent(componentData, componentController, synchronous);
                break;

            case DYNAMIC_LABEL:
                subcomponentController = createDynamicLabel(componentData, componentController, synchronous);
                break;

            case GRAPH:
                subcomponentController = createGraphComponent(componentData, componentController, synchronous);
                break;

            case HEIGHT_DISPLAY_COMPONENT:
                subcomponentController = createHeightDisplayComponent(componentData, componentController, synchronous);
                break;

            case HIDDEN_COMPONENT:
                subcomponentController = createHiddenComponent(componentData, componentController, synchronous);
                break;
            case SAVE_BUTTON_COMPONENT:
                subcomponentController = createSaveButton(componentData, componentController, synchronous);
                break;
        }

        // Only true for types with no case above, since every listed builder returns a newly
        // created object.
        if (subcomponentController == null) {
            // The fallback factory receives the parent but no synchronous flag; any parent link or
            // refresh for its controls is decided in that class.
            subcomponentController = fallbackFactory.createControl(componentData, componentController);
        }
        // A null here means neither the switch nor the fallback factory handles the type: it is
        // logged as an error and a blank placeholder is created, so the caller still gets a
        // controller.
        if (subcomponentController == null) {
            LogUtil.error(this, "EControl not found:" + type);
            subcomponentController = createFallbackView(componentData, componentController);
        }

        // Text boxes inside a touch-intercepting root view are linked to it
        View possiblyInterceptingView = subcomponentController.getManager().getFocus().getView();
        // The focus view comes from the new controller's manager; linking happens only when that
        // view is a TouchInterceptor.
        if (possiblyInterceptingView instanceof TouchInterceptor) {
            View innerView = subcomponentController.getView();
            // Only text box views are linked; any other view type is returned unchanged even when
            // an interceptor is present.
            if (innerView instanceof UIBaseTextBox) {
                UIBaseTextBox baseTextBox = (UIBaseTextBox) innerView;
                baseTextBox.setTouchInterceptContainer((TouchInterceptor) possiblyInterceptingView);
            }
        }

        // The returned controller is the same object already added to componentController when a
        // parent was passed.
        return subcomponentController;
    }

    /**
     * Public and not part of the switch; a caller with a health service record calls it directly,
     * and it follows the common sequence.
     */
    public HealthServiceComponentController createHealthServiceComponent(ComponentData data, ComponentController componentController, boolean synchronous) {
        HealthServiceComponentModel model = ComponentData.create(data, HealthServiceComponentModel.class);
        HealthServiceComponentController healthServiceComponent = new HealthServiceComponentController();
        healthServiceComponent.setModel(model);
        UIHealthServiceComponent view = new UIHealthServiceComponent(activity);
        healthServiceComponent.setView(view);
        if (componentController != null) {
            componentController.addChild(healthServiceComponent);
        }
        if (synchronous) {
            healthServiceComponent.refresh();
        }
        return healthServiceComponent;
    }

    /**
     * Takes a ready HubLayoutContainerModel, so no ComponentData conversion happens. This is the
     * only method here that creates a HubLayoutContainerController, because the
     * HUB_LAYOUT_CONTAINER case builds a tile container instead.
     */
    public HubLayoutContainerController createHubLayoutContainer(HubLayoutContainerModel model, ComponentController componentController, boolean synchronous) {
        HubLayoutContainerController hubLayoutContainer = new HubLayoutContainerController();
        hubLayoutContainer.setModel(model);
        UIHubLayoutContainer view = new UIHubLayoutContainer(activity);
        hubLayoutContainer.setView(view);

        if (componentController != null) {
            componentController.addChild(hubLayoutContainer);
        }

        if (synchronous) {
            hubLayoutContainer.refresh();
        }

        return hubLayoutContainer;
    }

    public HubNavigationController createHubNavigation(HubNavigationModel model, ComponentController controller, boolean synchronous) {

        // A null model is replaced by a new one whose navigation item list is empty rather than
        // null, so the controller and the view always receive a usable model.
        if (model == null) {
            model = new HubNavigationModel();
            model.setNavigationItems(new ArrayList<>());
        }
        HubNavigationController hubNavigationController = new HubNavigationController();
        hubNavigationController.setModel(model);
        // The view is attached with attachView rather than setView, and HubNavigationView
        // receives the model in its constructor as well as through the controller.
        hubNavigationController.attachView(new HubNavigationView(activity, model));
        // Parent link and refresh follow the same rules as the other builders, even though the
        // view was connected through attachView.
        if (controller != null) {
            controller.addChild(hubNavigationController);
        }
        if (synchronous) {
            hubNavigationController.refresh();
        }
        return hubNavigationController;
    }
}
