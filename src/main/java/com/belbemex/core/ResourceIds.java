/*
 * Holds int constants in two groups. The first group is fields whose value equals the number in
 * their own name. The second group is named fields whose values are copied from R.string when the
 * class initialises, so those names give callers one place to read them.
 */
package com.belbemex.core;

public final class ResourceIds {

	/**
	 * Each numbered field is a compile-time constant, so Java inlines its value into any class
	 * that reads it when that class is compiled; if a value here changes, every caller must be
	 * recompiled to see the change.
	 */
	public static final int resourceId2131755256 = 2131755256;

	public static final int resourceId2131755558 = 2131755558;

	public static final int resourceId2131755823 = 2131755823;

	public static final int resourceId2131755264 = 2131755264;

	public static final int resourceId2131755564 = 2131755564;

	public static final int resourceId2131755824 = 2131755824;

	public static final int resourceId2131755265 = 2131755265;

	public static final int resourceId2131755581 = 2131755581;

	public static final int resourceId2131755825 = 2131755825;

	public static final int resourceId2131755271 = 2131755271;

	public static final int resourceId2131755582 = 2131755582;

	public static final int resourceId2131755826 = 2131755826;

	public static final int resourceId2131755272 = 2131755272;

	public static final int resourceId2131755584 = 2131755584;

	public static final int resourceId2131755851 = 2131755851;

	public static final int resourceId2131755273 = 2131755273;

	public static final int resourceId2131755585 = 2131755585;

	public static final int resourceId2131755852 = 2131755852;

	public static final int resourceId2131755274 = 2131755274;

	public static final int resourceId2131755586 = 2131755586;

	public static final int resourceId2131755860 = 2131755860;

	public static final int resourceId2131755275 = 2131755275;

	public static final int resourceId2131755591 = 2131755591;

	public static final int resourceId2131755873 = 2131755873;

	public static final int resourceId2131755276 = 2131755276;

	public static final int resourceId2131755595 = 2131755595;

	public static final int resourceId2131755892 = 2131755892;

	public static final int resourceId2131755277 = 2131755277;

	public static final int resourceId2131755596 = 2131755596;

	public static final int resourceId2131755894 = 2131755894;

	public static final int resourceId2131755278 = 2131755278;

	public static final int resourceId2131755597 = 2131755597;

	public static final int resourceId2131755895 = 2131755895;

	public static final int resourceId2131755280 = 2131755280;

	public static final int resourceId2131755600 = 2131755600;

	public static final int resourceId2131755898 = 2131755898;

	public static final int resourceId2131755281 = 2131755281;

	public static final int resourceId2131755601 = 2131755601;

	public static final int resourceId2131755908 = 2131755908;

	public static final int resourceId2131755284 = 2131755284;

	public static final int resourceId2131755609 = 2131755609;

	public static final int resourceId2131755911 = 2131755911;

	public static final int resourceId2131755286 = 2131755286;

	public static final int resourceId2131755611 = 2131755611;

	public static final int resourceId2131755913 = 2131755913;

	public static final int resourceId2131755293 = 2131755293;

	public static final int resourceId2131755612 = 2131755612;

	public static final int resourceId2131755914 = 2131755914;

	public static final int resourceId2131755294 = 2131755294;

	public static final int resourceId2131755613 = 2131755613;

	public static final int resourceId2131755920 = 2131755920;

	public static final int resourceId2131755327 = 2131755327;

	public static final int resourceId2131755617 = 2131755617;

	public static final int resourceId2131755921 = 2131755921;

	public static final int resourceId2131755340 = 2131755340;

	public static final int resourceId2131755619 = 2131755619;

	public static final int resourceId2131755923 = 2131755923;

	public static final int resourceId2131755365 = 2131755365;

	public static final int resourceId2131755622 = 2131755622;

	public static final int resourceId2131755943 = 2131755943;

	public static final int resourceId2131755368 = 2131755368;

	public static final int resourceId2131755623 = 2131755623;

	public static final int resourceId2131755944 = 2131755944;

	public static final int resourceId2131755385 = 2131755385;

	public static final int resourceId2131755624 = 2131755624;

	public static final int resourceId2131755386 = 2131755386;

	public static final int resourceId2131755625 = 2131755625;

	public static final int resourceId2131755392 = 2131755392;

	public static final int resourceId2131755627 = 2131755627;

	public static final int resourceId2131755393 = 2131755393;

	public static final int resourceId2131755628 = 2131755628;

	public static final int resourceId2131755394 = 2131755394;

	public static final int resourceId2131755630 = 2131755630;

	/**
	 * The numbered fields are not in numeric order. Before adding a value, search the whole block,
	 * because a second field with the same name will not compile.
	 */
	public static final int resourceId2131755119 = 2131755119;

	public static final int resourceId2131755395 = 2131755395;

	public static final int resourceId2131755642 = 2131755642;

	public static final int resourceId2131755120 = 2131755120;

	public static final int resourceId2131755397 = 2131755397;

	public static final int resourceId2131755694 = 2131755694;

	public static final int resourceId2131755123 = 2131755123;

	public static final int resourceId2131755398 = 2131755398;

	public static final int resourceId2131755695 = 2131755695;

	public static final int resourceId2131755125 = 2131755125;

	public static final int resourceId2131755399 = 2131755399;

	public static final int resourceId2131755696 = 2131755696;

	public static final int resourceId2131755126 = 2131755126;

	public static final int resourceId2131755400 = 2131755400;

	public static final int resourceId2131755697 = 2131755697;

	public static final int resourceId2131755141 = 2131755141;

	public static final int resourceId2131755401 = 2131755401;

	public static final int resourceId2131755716 = 2131755716;

	public static final int resourceId2131755143 = 2131755143;

	public static final int resourceId2131755402 = 2131755402;

	public static final int resourceId2131755717 = 2131755717;

	public static final int resourceId2131755148 = 2131755148;

	public static final int resourceId2131755403 = 2131755403;

	public static final int resourceId2131755727 = 2131755727;

	public static final int resourceId2131755149 = 2131755149;

	public static final int resourceId2131755405 = 2131755405;

	public static final int resourceId2131755737 = 2131755737;

	public static final int resourceId2131755150 = 2131755150;

	public static final int resourceId2131755409 = 2131755409;

	public static final int resourceId2131755743 = 2131755743;

	public static final int resourceId2131755151 = 2131755151;

	public static final int resourceId2131755410 = 2131755410;

	public static final int resourceId2131755744 = 2131755744;

	public static final int resourceId2131755152 = 2131755152;

	public static final int resourceId2131755415 = 2131755415;

	public static final int resourceId2131755773 = 2131755773;

	public static final int resourceId2131755159 = 2131755159;

	public static final int resourceId2131755416 = 2131755416;

	public static final int resourceId2131755784 = 2131755784;

	public static final int resourceId2131755160 = 2131755160;

	public static final int resourceId2131755417 = 2131755417;

	public static final int resourceId2131755796 = 2131755796;

	public static final int resourceId2131755162 = 2131755162;

	public static final int resourceId2131755422 = 2131755422;

	public static final int resourceId2131755799 = 2131755799;

	public static final int resourceId2131755168 = 2131755168;

	public static final int resourceId2131755429 = 2131755429;

	public static final int resourceId2131755801 = 2131755801;

	public static final int resourceId2131755189 = 2131755189;

	public static final int resourceId2131755430 = 2131755430;

	public static final int resourceId2131755807 = 2131755807;

	public static final int resourceId2131755200 = 2131755200;

	public static final int resourceId2131755436 = 2131755436;

	public static final int resourceId2131755813 = 2131755813;

	public static final int resourceId2131755202 = 2131755202;

	public static final int resourceId2131755437 = 2131755437;

	public static final int resourceId2131755815 = 2131755815;

	public static final int resourceId2131755203 = 2131755203;

	public static final int resourceId2131755438 = 2131755438;

	public static final int resourceId2131755816 = 2131755816;

	public static final int resourceId2131755204 = 2131755204;

	public static final int resourceId2131755439 = 2131755439;

	public static final int resourceId2131755817 = 2131755817;

	public static final int resourceId2131755213 = 2131755213;

	public static final int resourceId2131755450 = 2131755450;

	public static final int resourceId2131755818 = 2131755818;

	public static final int resourceId2131755214 = 2131755214;

	public static final int resourceId2131755533 = 2131755533;

	public static final int resourceId2131755819 = 2131755819;

	public static final int resourceId2131755216 = 2131755216;

	public static final int resourceId2131755540 = 2131755540;

	public static final int resourceId2131755820 = 2131755820;

	public static final int resourceId2131755217 = 2131755217;

	public static final int resourceId2131755541 = 2131755541;

	public static final int resourceId2131755821 = 2131755821;

	public static final int resourceId2131755218 = 2131755218;

	public static final int resourceId2131755542 = 2131755542;

	public static final int resourceId2131755822 = 2131755822;

	// Named string ids that callers read: the same resources as R.string.
	public static final int addEmailTitle = R.string.addEmailTitle;
	/**
	 * Each of these fields reads its value from R.string when this class is first initialised.
	 * Every name used here must therefore also exist in R.string, or this class will not compile.
	 */
	public static final int addPhoneTitle = R.string.addPhoneTitle;
	public static final int add_field = R.string.add_field;
	public static final int addressDisplayPlaceholder = R.string.addressDisplayPlaceholder;
	public static final int alertButtonText = R.string.alertButtonText;
	public static final int alertMessage = R.string.alertMessage;
	public static final int alerts_count = R.string.alerts_count;
	public static final int biometricPromptTitle = R.string.biometricPromptTitle;
	public static final int cameraOption = R.string.cameraOption;
	public static final int cancel = R.string.cancel;
	public static final int cancelLabel = R.string.cancelLabel;
	public static final int complexItemsDesc = R.string.complexItemsDesc;
	public static final int confirmDesc = R.string.confirmDesc;
	public static final int confirmDescSdisChanged = R.string.confirmDescSdisChanged;
	public static final int confirmLabel = R.string.confirmLabel;
	public static final int confirmMessageFormat = R.string.confirmMessageFormat;
	public static final int createNewDefault = R.string.createNewDefault;
	public static final int data_connector_alignment_default = R.string.data_connector_alignment_default;
	public static final int data_connector_false_text_default = R.string.data_connector_false_text_default;
	public static final int data_connector_true_text_default = R.string.data_connector_true_text_default;
	public static final int data_connector_vAlignment_default = R.string.data_connector_vAlignment_default;
	public static final int date_of_death_label = R.string.date_of_death_label;
	public static final int deepGray = R.string.deepGray;
	public static final int defaultEmptyCollectionMessage = R.string.defaultEmptyCollectionMessage;
	public static final int defaultOptionsTitle = R.string.defaultOptionsTitle;
	public static final int default_date = R.string.default_date;
	public static final int default_datetime = R.string.default_datetime;
	public static final int default_font_colour = R.string.default_font_colour;
	public static final int default_h_alignment = R.string.default_h_alignment;
	public static final int default_label_text = R.string.default_label_text;
	public static final int default_restrict_operation = R.string.default_restrict_operation;
	public static final int default_subtitle = R.string.default_subtitle;
	public static final int default_time = R.string.default_time;
	public static final int default_title = R.string.default_title;
	public static final int default_url_text = R.string.default_url_text;
	public static final int default_v_alignment = R.string.default_v_alignment;
	public static final int detailViewUnavailable = R.string.detailViewUnavailable;
	public static final int dialogCancel = R.string.dialogCancel;
	public static final int dialogConfirm = R.string.dialogConfirm;
	public static final int dismiss = R.string.dismiss;
	public static final int dismissLabel = R.string.dismissLabel;
	public static final int downloadCancelled = R.string.downloadCancelled;
	public static final int downloadComplete = R.string.downloadComplete;
	public static final int downloadFailed = R.string.downloadFailed;
	public static final int downloadPaused = R.string.downloadPaused;
	public static final int downloadResumed = R.string.downloadResumed;
	public static final int download_started = R.string.download_started;
	public static final int downloading = R.string.downloading;
	public static final int drafts_count = R.string.drafts_count;
	public static final int drafts_offline = R.string.drafts_offline;
	public static final int emailExists = R.string.emailExists;
	public static final int emailInvalid = R.string.emailInvalid;
	public static final int emailMismatch = R.string.emailMismatch;
	public static final int emailRequired = R.string.emailRequired;
	public static final int errorDialogButton = R.string.errorDialogButton;
	public static final int errorTitle = R.string.errorTitle;
	public static final int filterHint = R.string.filterHint;
	public static final int fitbitLoginHost = R.string.fitbitLoginHost;
	public static final int forms_count = R.string.forms_count;
	public static final int forms_offline = R.string.forms_offline;
	public static final int galleryOption = R.string.galleryOption;
	public static final int graph_placeholder = R.string.graph_placeholder;
	public static final int hub_timeout_overlay = R.string.hub_timeout_overlay;
	public static final int imageImportEditable = R.string.imageImportEditable;
	public static final int imageImportPlaceholder = R.string.imageImportPlaceholder;
	public static final int imageImportReadOnly = R.string.imageImportReadOnly;
	public static final int lastDocument = R.string.lastDocument;
	public static final int last_updated_prefix = R.string.last_updated_prefix;
	public static final int lib_uitextbox_placeholderText_default = R.string.lib_uitextbox_placeholderText_default;
	public static final int lib_uitextbox_textVAlignment_default = R.string.lib_uitextbox_textVAlignment_default;
	public static final int lib_uitextbox_textalignment_default = R.string.lib_uitextbox_textalignment_default;
	public static final int local_ok = R.string.local_ok;
	public static final int maxGray = R.string.maxGray;
	public static final int multiple_filter_options = R.string.multiple_filter_options;
	public static final int multiple_filter_title = R.string.multiple_filter_title;
	public static final int multiple_sort_options = R.string.multiple_sort_options;
	public static final int never_updated = R.string.never_updated;
	public static final int nextDocument = R.string.nextDocument;
	public static final int noNetworkMessage = R.string.noNetworkMessage;
	public static final int noNetworkTitle = R.string.noNetworkTitle;
	public static final int no_data_source = R.string.no_data_source;
	public static final int no_drafts = R.string.no_drafts;
	public static final int no_filter_options = R.string.no_filter_options;
	public static final int no_forms = R.string.no_forms;
	public static final int no_letters_found = R.string.no_letters_found;
	public static final int non_tenant_label = R.string.non_tenant_label;
	public static final int offline_download_success = R.string.offline_download_success;
	public static final int othersHint = R.string.othersHint;
	public static final int pairingCodeIntro = R.string.pairingCodeIntro;
	public static final int pairingCodeIntroHighlight = R.string.pairingCodeIntroHighlight;
	public static final int pause = R.string.pause;
	public static final int permissionsCameraGrant = R.string.permissionsCameraGrant;
	public static final int permissionsStorageGrant = R.string.permissionsStorageGrant;
	public static final int phoneExists = R.string.phoneExists;
	public static final int phoneInvalid = R.string.phoneInvalid;
	public static final int phoneRequired = R.string.phoneRequired;
	public static final int pick_scrap = R.string.pick_scrap;
	public static final int positiveButton = R.string.positiveButton;
	public static final int resubmitOrder = R.string.resubmitOrder;
	public static final int resume = R.string.resume;
	public static final int retry = R.string.retry;
	public static final int retry_dialog_negative = R.string.retry_dialog_negative;
	public static final int retry_dialog_positive = R.string.retry_dialog_positive;
	public static final int revision_updated_label = R.string.revision_updated_label;
	public static final int scrap = R.string.scrap;
	public static final int scrap_title = R.string.scrap_title;
	public static final int simpleItemsDesc = R.string.simpleItemsDesc;
	public static final int submitOrderFailedMessage = R.string.submitOrderFailedMessage;
	public static final int submitOrderFailedTitle = R.string.submitOrderFailedTitle;
	public static final int submitOrderTimeoutMessage = R.string.submitOrderTimeoutMessage;
	public static final int tenant_label = R.string.tenant_label;
	public static final int tip_document_lock_any_1 = R.string.tip_document_lock_any_1;
	public static final int wirelessSettingsButton = R.string.wirelessSettingsButton;
}
