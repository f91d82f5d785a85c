/*
 * Binds a communication-preferences screen's views to a CommPrefViewModel and keeps them up to
 * date. The constructor resolves the view tree into a 25-slot array and hands the slots to the
 * superclass fields and its own fields. It then installs a refresh trigger and invalidates
 * everything. Observable changes arrive through onFieldChange, and bindModel and invalidateAll
 * also arrive here; each of these only sets bits in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits, reads just the view-model values they call
 * for, re-registers the observables it read, and pushes visibility, enabled state, listeners, list
 * contents and dialogs onto the views.
 */
package unnamed;


import com.belbemex.core.R;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.belbemex.core.BR;
import com.belbemex.core.models.components.CommPrefComponentModel;
import com.belbemex.core.views.components.communicationpreferences.UICommPrefComponent;

public class CommunicationPreferencesBinding extends OptionsFormBinding implements SwipeRefreshTrigger.IndexListener {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps four section view ids to array slots 21 to 24, which mapBindings fills by id; the
   * constructor then passes all four to the superclass as section layouts.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.email_section, 21);
    sViewsWithIds.put(R.id.notifications_section, 22);
    sViewsWithIds.put(R.id.sms_section, 23);
    sViewsWithIds.put(R.id.postal_section, 24);
  }

  /**
   * Bit n, for n from 0 to 14, is set by the handler for local field id n, which is the same index
   * used in updateRegistration. Bit 0x8000 means a new view model and bit 0x10000 means
   * invalidateAll. Higher bits are set only inside executeBindings to mark derived branches. It
   * starts as all ones, but the constructor's invalidateAll replaces it with 0x10000, and every
   * access shown holds the lock on this.
   */
  private long mDirtyFlags = -1L;

  private final SwipeRefreshLayout swipeRefreshLayout;

  private final TextView enableSmsText;

  private final View notificationTypesDivider;

  private final LinearLayout postalLayout;

  private final SwitchCompat postalSwitch;

  private final TextView postalHintText;

  private final NestedScrollView contentScrollView;

  private final TextView messageText;

  private final LinearLayout openWebsiteLayout;

  private final Button addSmsButton;

  private final Button restoreButton;

  /**
   * Built with this binding as its index listener and id 1; executeBindings attaches it to the
   * swipe layout only when bit 0x10000 is set.
   */
  private final SwipeRefreshLayout.OnRefreshListener refreshListener;

  public CommunicationPreferencesBinding(DataBindingComponent bindingComponent, View root) {
    // Fills 25 view slots. Null includes means no included layouts, and sViewsWithIds supplies
    // slots 21 to 24 by id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private CommunicationPreferencesBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 15 is the number of local observable fields, matching ids 0 to 14 in onFieldChange. Each
    // slot cast here must be the view type the superclass expects at that position.
    super(bindingComponent, root, 15, (SwitchCompat) bindings[5], (MaterialButton) bindings[3], (FrameLayout) bindings[0], (LinearLayout) bindings[21], (LinearLayout) bindings[22], (LinearLayout) bindings[24], (LinearLayout) bindings[6], (LinearLayout) bindings[15], (LinearLayout) bindings[16], (LinearLayout) bindings[10], (LinearLayout) bindings[23], (LinearLayout) bindings[9], (View) bindings[12], (View) bindings[13]);
    // Removes the layout's binding marker tag from each bound view once mapBindings has used it to
    // find the view's slot.
    this.notificationsSwitch.setTag(null);
    this.saveButton.setTag(null);
    this.container.setTag(null);
    this.notificationOptionsLayout.setTag(null);
    this.notificationTypesLayout.setTag(null);
    this.notificationTypesContainer.setTag(null);
    this.emailProvidersLayout.setTag(null);
    this.smsProvidersLayout.setTag(null);
    this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[1];
    this.swipeRefreshLayout.setTag(null);
    this.enableSmsText = (TextView) bindings[11];
    this.enableSmsText.setTag(null);
    this.notificationTypesDivider = (View) bindings[14];
    this.notificationTypesDivider.setTag(null);
    this.postalLayout = (LinearLayout) bindings[17];
    this.postalLayout.setTag(null);
    this.postalSwitch = (SwitchCompat) bindings[18];
    this.postalSwitch.setTag(null);
    this.postalHintText = (TextView) bindings[19];
    this.postalHintText.setTag(null);
    this.contentScrollView = (NestedScrollView) bindings[2];
    this.contentScrollView.setTag(null);
    this.messageText = (TextView) bindings[20];
    this.messageText.setTag(null);
    this.openWebsiteLayout = (LinearLayout) bindings[4];
    this.openWebsiteLayout.setTag(null);
    this.addSmsButton = (Button) bindings[7];
    this.addSmsButton.setTag(null);
    this.restoreButton = (Button) bindings[8];
    this.restoreButton.setTag(null);
    this.smsDialogAnchor.setTag(null);
    this.emailDialogAnchor.setTag(null);
    // Associates the root view with this binding so the binding can be looked up from the view
    // later.
    setRootTag(root);
    // Must be assigned before invalidateAll, because the first pass runs with bit 0x10000 set and
    // installs this listener on the swipe layout.
    this.refreshListener = new SwipeRefreshTrigger(this, 1);
    invalidateAll();
  }

  /**
   * Only a whole-object change (BR._all) marks the bit. A notification carrying any other
   * property id is ignored and reports no change. The same rule holds in every handler below.
   */
  private boolean onAccessibilityEnabledChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 11, the list handed to the full-screen dialog; bit 0x800 is part of
   * mask 0x18f08, which re-runs showFullscreenDialog.
   */
  private boolean onNotificationTypesListChanged(
      ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider> object,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x800L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 6, the show-notification-types flag; bit 0x40 re-enables or disables
   * the postal row and re-checks the postal switch.
   */
  private boolean onVisibilityFlagChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 4, the editing flag; bit 0x10 is in every mask that rebuilds the
   * provider lists or shows the add and restore buttons.
   */
  private boolean onSelectedFlagChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 10, the email provider list; bit 0x400 refreshes the email section's
   * visibility and contents.
   */
  private boolean onNotificationProviderListChanged(
      ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider> object,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x400L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 12, the has-changes flag; bit 0x1000 updates the save button's alpha
   * and enabled state.
   */
  private boolean onHeaderFlagChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1000L;
        return true;
      }
    }
    return false;
  }

  private boolean onNotificationTypeListChanged(
      ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType> object,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2000L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 0, the notification-types-visible flag; bit 1 toggles between the
   * scroll content and the message text and enables swipe refresh.
   */
  private boolean onRefreshingChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 1L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 14, the enable-notifications flag; bit 0x4000 drives the
   * notifications switch, the options layout and the notification-types section.
   */
  private boolean onLoadingChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4000L;
        return true;
      }
    }
    return false;
  }

  private boolean onEnabledChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 8L;
        return true;
      }
    }
    return false;
  }

  private boolean onSwitchChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
        return true;
      }
    }
    return false;
  }

  private boolean onOptionChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
        return true;
      }
    }
    return false;
  }

  private boolean onTitleChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 4L;
        return true;
      }
    }
    return false;
  }

  private boolean onSubtitleChanged(ObservableBoolean object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 2L;
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for registration id 8, the SMS provider list; bit 0x100 refreshes the SMS section and
   * the add and restore buttons.
   */
  private boolean onProviderListChanged(
      ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider> object,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0L) {
        return true;
      }
      return false;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onRefreshingChanged((ObservableBoolean) object, fieldId);
      case 1 :
        return onSubtitleChanged((ObservableBoolean) object, fieldId);
      case 2 :
        return onTitleChanged((ObservableBoolean) object, fieldId);
      case 3 :
        return onEnabledChanged((ObservableBoolean) object, fieldId);
      case 4 :
        return onSelectedFlagChanged((ObservableBoolean) object, fieldId);
      case 5 :
        return onSwitchChanged((ObservableBoolean) object, fieldId);
      case 6 :
        return onVisibilityFlagChanged((ObservableBoolean) object, fieldId);
      case 7 :
        return onOptionChanged((ObservableBoolean) object, fieldId);
      case 8 :
        return onProviderListChanged((ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>) object, fieldId);
      case 9 :
        return onAccessibilityEnabledChanged((ObservableBoolean) object, fieldId);
      case 10 :
        return onNotificationProviderListChanged((ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>) object, fieldId);
      case 11 :
        return onNotificationTypesListChanged((ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>) object, fieldId);
      case 12 :
        return onHeaderFlagChanged((ObservableBoolean) object, fieldId);
      case 13 :
        return onNotificationTypeListChanged((ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType>) object, fieldId);
      case 14 :
        return onLoadingChanged((ObservableBoolean) object, fieldId);
    }
    return false;
  }

  @Override
  public void bindModel(CommPrefViewModel Model) {
    this.mViewModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x8000L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  /**
   * Assigns rather than ORs, so it replaces any pending bits with 0x10000. That bit is in every
   * update mask and is the only bit that installs the refresh listener, so the next pass redoes
   * everything.
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 65536L;
    }
    requestRebind();
  }

  @Override
  public final void onIndexSelected(int indexId) {
    CommPrefViewModel viewModel = this.mViewModel;
    boolean viewModelNotNull = (viewModel != null);
    if (viewModelNotNull) {
      viewModel.setLoading(true);
    }
  }

  // Each dirty bit marks an observable, or a value derived from one, whose views must be rebound.
  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Taking and clearing the bits under the lock means a change that arrives during this pass
    // sets fresh bits and causes another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }
    CommPrefViewModel viewModel = this.mViewModel;
    boolean notEditing;
    boolean showNotificationTypes;
    boolean postalCorrespondence;
    int emailProvidersSize;
    int hasProviders;
    int hasSmsProviders;
    View.OnClickListener disableEmailClickListener;
    View.OnClickListener disableSmsClickListener;
    DialogInterface.OnDismissListener smsDismissListener;
    int postalHintVisibility;
    int enableSmsTextVisibility;
    int smsProvidersVisibility;
    float saveAlpha;
    CommPrefViewModel.Listener providerListener;
    boolean notificationTypesVisible;
    boolean loading;
    CompoundButton.OnCheckedChangeListener notificationToggleListener;
    View.OnClickListener addSmsClickListener;
    boolean hasChanges;
    Runnable emailDismissListener;
    int scrollVisibility;
    boolean showSmsDialog;
    boolean showEmailDialog;
    View.OnClickListener saveClickListener;
    View.OnClickListener openWebsiteClickListener;
    FragmentManager fragmentManager;
    int messageVisibility;
    View.OnClickListener enableSmsClickListener;
    int notificationOptionsVisibility;
    View.OnClickListener togglePostalClickListener;
    int emailProvidersVisibility;
    boolean enableNotifications;
    boolean editing;
    boolean saveEnabled;
    View.OnClickListener restoreClickListener;
    ObservableBoolean showNotificationTypesObservable;
    ObservableArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider> smsProviders;
    ObservableList notificationTypes;
    ObservableArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider> emailProviders;
    int appThemeColour;
    View.OnClickListener removeProviderClickListener;
    boolean postalEnabled;
    // 0x1ffff covers bits 0 to 16, the only bits that can be pending here. When none is set, the
    // else branch gives every local its default and the later setter blocks all skip.
    if ((0x1ffffL & dirtyFlags) != 0L) {
      long notificationTypesVisibleFlags = dirtyFlags & 0x18001L;
      // When notification types are visible, the message shows (0) and the scroll content is gone
      // (8); when they are not, this is reversed. The same flag also enables swipe refresh.
      if (notificationTypesVisibleFlags != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.getNotificationTypesVisible();
        } else {
          observable = null;
        }
        updateRegistration(0, observable);
        if (observable != null) {
          notificationTypesVisible = observable.get();
        } else {
          notificationTypesVisible = false;
        }
        if (notificationTypesVisibleFlags != 0L) {
          long withFirstFlag;
          long secondFlag;
          if (notificationTypesVisible) {
            withFirstFlag = dirtyFlags | 0x40000000L;
            secondFlag = 17179869184L;
          } else {
            withFirstFlag = dirtyFlags | 0x20000000L;
            secondFlag = 8589934592L;
          }
          dirtyFlags = withFirstFlag | secondFlag;
        }
        if (notificationTypesVisible) {
          messageVisibility = 0;
        } else {
          messageVisibility = 8;
        }
        if (notificationTypesVisible) {
          scrollVisibility = 8;
        } else {
          scrollVisibility = 0;
        }
      } else {
        messageVisibility = 0;
        notificationTypesVisible = false;
        scrollVisibility = 0;
      }
      if ((dirtyFlags & 0x18002L) != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.isLoading();
        } else {
          observable = null;
        }
        updateRegistration(1, observable);
        if (observable != null) {
          loading = observable.get();
        } else {
          loading = false;
        }
      } else {
        loading = false;
      }
      // Takes the SMS dialog flag together with the listeners that showContactDialog needs.
      // Without a view model all of them are null and the dialog flag is false.
      if ((dirtyFlags & 0x18020L) != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          disableSmsClickListener = viewModel.getDisableSmsClickListener();
          observable = viewModel.getShowSmsDialog();
          disableEmailClickListener = viewModel.getDisableEmailClickListener();
          smsDismissListener = viewModel.getSmsDismissListener();
        } else {
          observable = null;
          disableEmailClickListener = null;
          disableSmsClickListener = null;
          smsDismissListener = null;
        }
        updateRegistration(5, observable);
        if (observable != null) {
          showSmsDialog = observable.get();
        } else {
          showSmsDialog = false;
        }
      } else {
        showSmsDialog = false;
        disableEmailClickListener = null;
        disableSmsClickListener = null;
        smsDismissListener = null;
      }
      // Mask 0x18f08 covers the email-dialog flag (0x8), the SMS list (0x100), the save-enabled
      // flag (0x200), the email list (0x400) and the dialog list (0x800), which are all inputs to
      // showFullscreenDialog.
      long dialogFlags = dirtyFlags & 0x18f08L;
      if (dialogFlags != 0L) {
        ObservableBoolean showEmailDialogObservable;
        ObservableBoolean saveEnabledObservable;
        if (viewModel != null) {
          fragmentManager = viewModel.getFragmentManager();
          showEmailDialogObservable = viewModel.getShowEmailDialog();
          saveEnabledObservable = viewModel.isSaveEnabled();
          providerListener = viewModel.getProviderListener();
          emailDismissListener = viewModel.getEmailDismissListener();
        } else {
          saveEnabledObservable = null;
          providerListener = null;
          showEmailDialogObservable = null;
          fragmentManager = null;
          emailDismissListener = null;
        }
        updateRegistration(3, showEmailDialogObservable);
        updateRegistration(9, saveEnabledObservable);
        if (showEmailDialogObservable != null) {
          showEmailDialog = showEmailDialogObservable.get();
        } else {
          showEmailDialog = false;
        }
        if (saveEnabledObservable != null) {
          saveEnabled = saveEnabledObservable.get();
        } else {
          saveEnabled = false;
        }
        if (dialogFlags != 0L) {
          // These branch bits control the lazy fetches further down. Bit 0x40000000000 (save
          // enabled) makes the email list get fetched, and bit 0x20000000000 (not enabled) makes
          // the SMS list get fetched, whichever the dialog will receive.
          if (saveEnabled) {
            dirtyFlags |= 0x40000000000L;
          } else {
            dirtyFlags |= 0x20000000000L;
          }
        }
      } else {
        saveEnabled = false;
        providerListener = null;
        showEmailDialog = false;
        fragmentManager = null;
        emailDismissListener = null;
      }
      long postalHintFlags = dirtyFlags & 0x18004L;
      if (postalHintFlags != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.getShowPostalHint();
        } else {
          observable = null;
        }
        updateRegistration(2, observable);
        boolean showPostalHint;
        if (observable != null) {
          showPostalHint = observable.get();
        } else {
          showPostalHint = false;
        }
        if (postalHintFlags != 0L) {
          dirtyFlags |= showPostalHint ? 4294967296L : 2147483648L;
        }
        // The postal hint is visible (0) only while showPostalHint is true, and gone (8) otherwise
        // or when no observable is present.
        if (!showPostalHint) {
          postalHintVisibility = 8;
        } else {
          postalHintVisibility = 0;
        }
      } else {
        postalHintVisibility = 0;
      }
      // These listeners and the theme colour are plain values rather than observables, so they are
      // re-read only for a new model or invalidateAll. Without a model, the listeners are null and
      // the colour is 0.
      if ((dirtyFlags & 0x18000L) != 0L && viewModel != null) {
        addSmsClickListener = viewModel.getAddSmsClickListener();
        enableSmsClickListener = viewModel.getEnableSmsClickListener();
        saveClickListener = viewModel.getSaveClickListener();
        appThemeColour = viewModel.getAppThemeColour();
        openWebsiteClickListener = viewModel.getToggleNotificationsClickListener();
        togglePostalClickListener = viewModel.getTogglePostalClickListener();
        restoreClickListener = viewModel.getRestoreClickListener();
      } else {
        addSmsClickListener = null;
        enableSmsClickListener = null;
        saveClickListener = null;
        appThemeColour = 0;
        openWebsiteClickListener = null;
        togglePostalClickListener = null;
        restoreClickListener = null;
      }
      if ((dirtyFlags & 0x18510L) != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.isEditing();
          removeProviderClickListener = viewModel.getRemoveProviderClickListener();
          smsProviders = viewModel.getSmsProviders();
        } else {
          observable = null;
          smsProviders = null;
          removeProviderClickListener = null;
        }
        updateRegistration(4, observable);
        updateRegistration(8, smsProviders);
        if (observable != null) {
          editing = observable.get();
        } else {
          editing = false;
        }
        // A null list counts as zero providers.
        int smsProvidersSize = smsProviders != null ? smsProviders.size() : 0;
        long editingFlags = dirtyFlags & 0x18010L;
        if (editingFlags != 0L) {
          // The enable-SMS text is shown only while not editing. For example, editing true gives
          // notEditing false and visibility 8.
          notEditing = !editing;
          if (editingFlags != 0L) {
            dirtyFlags |= notEditing ? 1099511627776L : 549755813888L;
          }
          if (notEditing) {
            enableSmsTextVisibility = 0;
          } else {
            enableSmsTextVisibility = 8;
          }
        } else {
          enableSmsTextVisibility = 0;
          notEditing = false;
        }
        if (smsProvidersSize > 0) {
          hasSmsProviders = 1;
        } else {
          hasSmsProviders = 0;
        }
        // Records whether the SMS list is non-empty; bit 0x8000000 (empty) later triggers the
        // email-list fetch that decides hasProviders.
        if ((dirtyFlags & 0x18100L) != 0L) {
          dirtyFlags |= hasSmsProviders != 0 ? 262144L : 131072L;
        }
        if ((dirtyFlags & 0x18510L) != 0L) {
          if (hasSmsProviders != 0) {
            dirtyFlags |= 0x10000000L;
          } else {
            dirtyFlags |= 0x8000000L;
          }
        }
        // Visibility 8 is computed only under mask 0x18100, the same mask that guards its setter,
        // so the default 0 never reaches the view.
        if ((dirtyFlags & 0x18100L) != 0L && hasSmsProviders == 0) {
          smsProvidersVisibility = 8;
        } else {
          smsProvidersVisibility = 0;
        }
      } else {
        editing = false;
        smsProviders = null;
        hasSmsProviders = 0;
        removeProviderClickListener = null;
        enableSmsTextVisibility = 0;
        notEditing = false;
        smsProvidersVisibility = 0;
      }
      if ((dirtyFlags & 0x18040L) != 0L) {
        if (viewModel != null) {
          showNotificationTypesObservable = viewModel.getShowNotificationTypes();
        } else {
          showNotificationTypesObservable = null;
        }
        updateRegistration(6, showNotificationTypesObservable);
        if (showNotificationTypesObservable != null) {
          showNotificationTypes = showNotificationTypesObservable.get();
        } else {
          showNotificationTypes = false;
        }
        // The postal row and its switch are disabled while notification types are shown.
        postalEnabled = !showNotificationTypes;
      } else {
        showNotificationTypesObservable = null;
        showNotificationTypes = false;
        postalEnabled = false;
      }
      long postalFlags = dirtyFlags & 0x180c0L;
      if (postalFlags != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.getPostalCorrespondence();
        } else {
          observable = null;
        }
        updateRegistration(7, observable);
        if (observable != null) {
          postalCorrespondence = observable.get();
        } else {
          postalCorrespondence = false;
        }
        if (postalFlags != 0L) {
          // Bit 0x200000 (postal correspondence off) makes the code below re-read
          // showNotificationTypes, because the postal switch then takes its checked state from
          // that flag.
          if (postalCorrespondence) {
            dirtyFlags |= 0x400000L;
          } else {
            dirtyFlags |= 0x200000L;
          }
        }
      } else {
        postalCorrespondence = false;
      }
      if ((dirtyFlags & 0x18410L) != 0L) {
        if (viewModel != null) {
          emailProviders = viewModel.getEmailProviders();
        } else {
          emailProviders = null;
        }
        updateRegistration(10, emailProviders);
        long emailProvidersFlags = dirtyFlags & 0x18400L;
        // The email section is gone (8) when the list is null or empty. This is computed only
        // under mask 0x18400, the same mask as its setter.
        if (emailProvidersFlags != 0L) {
          if (emailProviders != null) {
            emailProvidersSize = emailProviders.size();
          } else {
            emailProvidersSize = 0;
          }
          if (emailProvidersSize > 0) {
            hasProviders = 1;
          } else {
            hasProviders = 0;
          }
          if (emailProvidersFlags != 0L) {
            dirtyFlags |= hasProviders != 0 ? 68719476736L : 34359738368L;
          }
          if (hasProviders != 0) {
            emailProvidersVisibility = 0;
          } else {
            emailProvidersVisibility = 8;
          }
        } else {
          emailProvidersVisibility = 0;
          emailProvidersSize = 0;
          hasProviders = 0;
        }
      } else {
        emailProvidersVisibility = 0;
        emailProviders = null;
        emailProvidersSize = 0;
        hasProviders = 0;
      }
      long hasChangesFlags = dirtyFlags & 0x19000L;
      if (hasChangesFlags != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.getHasChanges();
        } else {
          observable = null;
        }
        updateRegistration(12, observable);
        if (observable != null) {
          hasChanges = observable.get();
        } else {
          hasChanges = false;
        }
        // For example, hasChanges true gives alpha 1.0 and an enabled save button, while false
        // gives alpha 0.5 and a disabled one.
        saveAlpha = hasChanges ? 1.0F : 0.5F;
        dirtyFlags = hasChangesFlags != 0L ? dirtyFlags | (hasChanges ? 67108864L : 33554432L) : dirtyFlags;
      } else {
        saveAlpha = 0.0F;
        hasChanges = false;
      }
      if ((dirtyFlags & 0x1a000L) != 0L) {
        if (viewModel != null) {
          notificationToggleListener = viewModel.getNotificationToggleListener();
          notificationTypes = viewModel.getNotificationTypes();
        } else {
          notificationTypes = null;
          notificationToggleListener = null;
        }
        updateRegistration(13, notificationTypes);
      } else {
        notificationTypes = null;
        notificationToggleListener = null;
      }
      long enableNotificationsFlags = dirtyFlags & 0x1e000L;
      // Under 0x1c000 this drives the notifications switch and shows the options layout (0) only
      // when notifications are enabled. Bit 0x100000 (enabled) makes the type list get counted
      // below.
      if (enableNotificationsFlags != 0L) {
        ObservableBoolean observable;
        if (viewModel != null) {
          observable = viewModel.getEnableNotifications();
        } else {
          observable = null;
        }
        updateRegistration(14, observable);
        if (observable != null) {
          enableNotifications = observable.get();
        } else {
          enableNotifications = false;
        }
        if (enableNotificationsFlags != 0L) {
          if (enableNotifications) {
            dirtyFlags |= 0x100000L;
          } else {
            dirtyFlags |= 0x80000L;
          }
        }
        if ((dirtyFlags & 0x1c000L) != 0L) {
          dirtyFlags |= enableNotifications ? 16777216L : 8388608L;
        }
        if ((dirtyFlags & 0x1c000L) != 0L) {
          notificationOptionsVisibility = enableNotifications ? 0 : 8;
        } else {
          notificationOptionsVisibility = 0;
        }
      } else {
        enableNotifications = false;
        notificationOptionsVisibility = 0;
      }
    } else {
      restoreClickListener = null;
      enableNotifications = false;
      editing = false;
      saveAlpha = 0.0F;
      togglePostalClickListener = null;
      enableSmsClickListener = null;
      hasChanges = false;
      saveClickListener = null;
      addSmsClickListener = null;
      notificationOptionsVisibility = 0;
      appThemeColour = 0;
      openWebsiteClickListener = null;
      showNotificationTypesObservable = null;
      showSmsDialog = false;
      postalHintVisibility = 0;
      loading = false;
      messageVisibility = 0;
      scrollVisibility = 0;
      notificationTypesVisible = false;
      fragmentManager = null;
      emailProvidersVisibility = 0;
      saveEnabled = false;
      showEmailDialog = false;
      notificationToggleListener = null;
      providerListener = null;
      emailDismissListener = null;
      notEditing = false;
      smsProviders = null;
      postalCorrespondence = false;
      showNotificationTypes = false;
      emailProvidersSize = 0;
      hasProviders = 0;
      emailProviders = null;
      notificationTypes = null;
      hasSmsProviders = 0;
      disableEmailClickListener = null;
      disableSmsClickListener = null;
      smsDismissListener = null;
      removeProviderClickListener = null;
      enableSmsTextVisibility = 0;
      smsProvidersVisibility = 0;
      postalEnabled = false;
    }
    // Covers a pass where only the postal flag changed (bit 0x80). The block above that reads
    // showNotificationTypes was skipped, leaving it false, so it is fetched and registered here
    // before postalChecked is computed.
    if ((dirtyFlags & 0x200000L) != 0L) {
      if (viewModel != null) {
        showNotificationTypesObservable = viewModel.getShowNotificationTypes();
      }
      updateRegistration(6, showNotificationTypesObservable);
      if (showNotificationTypesObservable != null) {
        showNotificationTypes = showNotificationTypesObservable.get();
      }
    }
    // Covers a pass where only the save-enabled flag changed. The block above that reads the SMS
    // list was then skipped, but the dialog needs that list when saving is disabled.
    if ((dirtyFlags & 0x20000000000L) != 0L) {
      smsProviders = viewModel != null ? viewModel.getSmsProviders() : smsProviders;
      updateRegistration(8, smsProviders);
    }
    // Runs when saving is enabled (the dialog needs the email list) or when there are no SMS
    // providers (bit 0x8000000). In the second case the email list's size decides hasProviders; if
    // the list is null, the size computed earlier is used instead.
    if ((dirtyFlags & 0x40008000000L) != 0L) {
      emailProviders = viewModel != null ? viewModel.getEmailProviders() : emailProviders;
      updateRegistration(10, emailProviders);
      if ((dirtyFlags & 0x8000000L) != 0L) {
        if ((emailProviders != null ? emailProviders.size() : emailProvidersSize) > 0) {
          hasProviders = 1;
        } else {
          hasProviders = 0;
        }
        if ((dirtyFlags & 0x18400L) != 0L) {
          dirtyFlags |= hasProviders != 0 ? 68719476736L : 34359738368L;
        }
      }
    }
    int hasNotificationTypes;
    // The types are counted only when notifications are enabled; otherwise the count stays 0.
    if ((dirtyFlags & 0x100000L) != 0L) {
      notificationTypes = viewModel != null ? viewModel.getNotificationTypes() : notificationTypes;
      updateRegistration(13, notificationTypes);
      if ((notificationTypes != null ? notificationTypes.size() : 0) > 0) {
        hasNotificationTypes = 1;
      } else {
        hasNotificationTypes = 0;
      }
    } else {
      hasNotificationTypes = 0;
    }
    long notificationTypesFlags = dirtyFlags & 0x1e000L;
    int notificationTypesVisibility;
    // The notification-types section and its divider are visible only when notifications are
    // enabled and at least one type exists. For example, enabled with 3 types gives 0, and
    // disabled gives 8 regardless of the count.
    if (notificationTypesFlags != 0L) {
      if (!enableNotifications) {
        hasNotificationTypes = 0;
      }
      if (notificationTypesFlags != 0L) {
        dirtyFlags |= hasNotificationTypes != 0 ? 70368744177664L : 35184372088832L;
      }
      if (hasNotificationTypes == 0) {
        notificationTypesVisibility = 8;
      } else {
        notificationTypesVisibility = 0;
      }
    } else {
      notificationTypesVisibility = 0;
    }
    // The postal switch is checked if postal correspondence is on or notification types are shown.
    // For example, false and true gives checked.
    boolean postalChecked = (dirtyFlags & 0x180c0L) != 0L ? postalCorrespondence ? true : showNotificationTypes : false;
    long providersFlags = dirtyFlags & 0x18510L;
    // hasProviders becomes 1 if either list has entries: SMS entries set it here, and email
    // entries set it in the lazy block above. Bit 0x100000000000 (any providers) makes notEditing
    // get recomputed below.
    if (providersFlags != 0L) {
      if (hasSmsProviders != 0) {
        hasProviders = 1;
      }
      if (providersFlags != 0L) {
        long withFirstFlag;
        long secondFlag;
        if (hasProviders != 0) {
          withFirstFlag = dirtyFlags | 0x4000000000L;
          secondFlag = 17592186044416L;
        } else {
          withFirstFlag = dirtyFlags | 0x2000000000L;
          secondFlag = 8796093022208L;
        }
        dirtyFlags = withFirstFlag | secondFlag;
      }
    } else {
      hasProviders = 0;
    }
    ObservableList emailProvidersList;
    // emailProvidersList keeps the email list for populateProviderList. The emailProviders
    // variable is then reused as the dialog list, which is the email list when saving is enabled
    // and the SMS list when it is not, and it is registered as id 11.
    if ((dirtyFlags & 0x18f08L) != 0L) {
      emailProvidersList = emailProviders;
      if (!saveEnabled) {
        emailProviders = smsProviders;
      }
      updateRegistration(11, emailProviders);
    } else {
      emailProvidersList = emailProviders;
      emailProviders = null;
    }
    // Covers a pass where the editing bit was not set: notEditing was left false above, but the
    // add button needs its real value.
    if ((dirtyFlags & 0x100000000000L) != 0L) {
      notEditing = !editing;
      if ((dirtyFlags & 0x18010L) != 0L) {
        dirtyFlags |= notEditing ? 1099511627776L : 549755813888L;
      }
    }
    long restoreFlags = dirtyFlags & 0x18510L;
    int restoreVisibility;
    // The restore button shows only when providers exist and editing is on. For example, 2
    // providers while editing gives 0, and no providers gives 8.
    if (restoreFlags != 0L) {
      boolean showRestore;
      if (hasProviders != 0) {
        showRestore = editing;
      } else {
        showRestore = false;
      }
      if (restoreFlags != 0L) {
        dirtyFlags |= showRestore ? 281474976710656L : 140737488355328L;
      }
      if (!showRestore) {
        restoreVisibility = 8;
      } else {
        restoreVisibility = 0;
      }
    } else {
      restoreVisibility = 0;
    }
    long addSmsFlags = dirtyFlags & 0x18510L;
    int addSmsVisibility;
    if (addSmsFlags != 0L) {
      // The add-SMS button shows only when providers exist and editing is off. With no providers,
      // notEditing is forced false, giving visibility 8.
      if (hasProviders == 0) {
        notEditing = false;
      }
      if (addSmsFlags != 0L) {
        dirtyFlags |= notEditing ? 1125899906842624L : 562949953421312L;
      }
      addSmsVisibility = notEditing ? 0 : 8;
    } else {
      addSmsVisibility = 0;
    }
    // Each block from here on touches its views only when its mask has a bit set, so views whose
    // inputs did not change are left alone.
    if ((dirtyFlags & 0x1c000L) != 0L) {
      CompoundButtonBindingAdapter.setChecked(this.notificationsSwitch, enableNotifications);
      this.notificationOptionsLayout.setVisibility(notificationOptionsVisibility);
    }
    if ((dirtyFlags & 0x19000L) != 0L) {
      // setAlpha is applied only on platform API 11 or later.
      if (ViewDataBinding.getBuildSdkInt() >= 11) {
        this.saveButton.setAlpha(saveAlpha);
      }
      this.saveButton.setEnabled(hasChanges);
    }
    if ((dirtyFlags & 0x18000L) != 0L) {
      this.saveButton.setOnClickListener(saveClickListener);
      this.enableSmsText.setOnClickListener(enableSmsClickListener);
      this.postalLayout.setOnClickListener(togglePostalClickListener);
      this.openWebsiteLayout.setOnClickListener(openWebsiteClickListener);
      this.addSmsButton.setOnClickListener(addSmsClickListener);
      this.addSmsButton.setTextColor(appThemeColour);
      this.restoreButton.setOnClickListener(restoreClickListener);
      this.restoreButton.setTextColor(appThemeColour);
    }
    if ((dirtyFlags & 0x1e000L) != 0L) {
      this.notificationTypesLayout.setVisibility(notificationTypesVisibility);
      this.notificationTypesDivider.setVisibility(notificationTypesVisibility);
    }
    // Rebuilds the notification-types container from the list, attaching the toggle listener to
    // each entry.
    if ((0x1a000L & dirtyFlags) != 0L) {
      UICommPrefComponent.CommPrefDialogs.populateNotificationList(this.notificationTypesContainer, notificationTypes, notificationToggleListener);
    }
    if ((dirtyFlags & 0x18400L) != 0L) {
      this.emailProvidersLayout.setVisibility(emailProvidersVisibility);
    }
    // Both provider lists are rebuilt with the same remove listener and editing state; the boolean
    // argument is false for the email list and true for the SMS list.
    if ((0x18410L & dirtyFlags) != 0L) {
      UICommPrefComponent.CommPrefDialogs.populateProviderList(this.emailProvidersLayout, emailProvidersList, false, editing, removeProviderClickListener);
    }
    if ((dirtyFlags & 0x18100L) != 0L) {
      this.smsProvidersLayout.setVisibility(smsProvidersVisibility);
    }
    if ((0x18110L & dirtyFlags) != 0L) {
      UICommPrefComponent.CommPrefDialogs.populateProviderList(this.smsProvidersLayout, smsProviders, true, editing, removeProviderClickListener);
    }
    if ((dirtyFlags & 0x18001L) != 0L) {
      this.swipeRefreshLayout.setEnabled(notificationTypesVisible);
      this.contentScrollView.setVisibility(scrollVisibility);
      this.messageText.setVisibility(messageVisibility);
    }
    // Set only by invalidateAll, so the refresh listener is attached once per full rebind and not
    // on each model change.
    if ((0x10000L & dirtyFlags) != 0L) {
      this.swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }
    if ((dirtyFlags & 0x18002L) != 0L) {
      this.swipeRefreshLayout.setRefreshing(loading);
    }
    if ((dirtyFlags & 0x18010L) != 0L) {
      this.enableSmsText.setVisibility(enableSmsTextVisibility);
    }
    if ((0x18040L & dirtyFlags) != 0L) {
      this.postalLayout.setEnabled(postalEnabled);
      this.postalSwitch.setEnabled(postalEnabled);
    }
    if ((dirtyFlags & 0x180c0L) != 0L) {
      CompoundButtonBindingAdapter.setChecked(this.postalSwitch, postalChecked);
    }
    if ((0x18004L & dirtyFlags) != 0L) {
      this.postalHintText.setVisibility(postalHintVisibility);
    }
    if ((dirtyFlags & 0x18510L) != 0L) {
      this.addSmsButton.setVisibility(addSmsVisibility);
      this.restoreButton.setVisibility(restoreVisibility);
    }
    if ((0x18020L & dirtyFlags) != 0L) {
      // Shows or hides the contact dialog anchored to smsDialogAnchor according to showSmsDialog,
      // using the disable and dismiss listeners read together with that flag.
      UICommPrefComponent.CommPrefDialogs.showContactDialog(this.smsDialogAnchor, showSmsDialog, disableSmsClickListener, disableEmailClickListener, smsDismissListener);
    }
    if ((dirtyFlags & 0x18f08L) != 0L) {
      // Passes the fragment manager, the email-dialog flag, the save-enabled flag and the list
      // chosen above to the full-screen dialog anchored to emailDialogAnchor.
      UICommPrefComponent.CommPrefDialogs.showFullscreenDialog(this.emailDialogAnchor, fragmentManager, showEmailDialog, saveEnabled, emailProviders, providerListener, emailDismissListener);
    }
  }
}
