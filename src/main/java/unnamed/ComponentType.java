/*
 * Maps each kind of form component to a fixed GUID string and a flag marking it special, and
 * resolves incoming GUIDs back to constants. A static map, filled once when the enum class loads,
 * indexes every constant by its GUID so that lookups do not scan values(). fromGuid upper-cases
 * its input before the lookup and never returns null: a null GUID gives UNKNOWN_COMPONENT with no
 * log entry, and an unmatched one logs a warning before falling back to it.
 */
package unnamed;

import com.belbemex.core.helpers.LogUtil;

import java.util.HashMap;

public enum ComponentType
{
    /**
     * Constants given only a GUID get special set to false; every constant that passes a second
     * argument passes true.
     */
    HUB_LAYOUT_CONTAINER("70F9D702-1DE3-42F9-8AFC-0D92C43FF7BE"),
    REPEATING_ROW_CONTAINER("8D32A92C-1B7E-49AD-93EC-621F9E55DC2C"),
    SPLIT_CONTAINER("95F33F84-D63E-473E-9CE0-B8A71B121B6B", true),
    DRAFT_HUB_LAYOUT_CONTAINER("69EE8547-4E9C-4466-BA3A-B6B3E8D3D79F", true),
    SINGLE_LINE_TEXTBOX("644DD3DA-32C3-47FF-9D4D-038AA9A6D0BF"),
    MULTILINE_TEXTBOX("C8ABE800-E1F9-456E-993E-A3A45AA04EF5"),
    DATE_PICKER("C68E4342-1CF0-40B8-A8E4-0DF627709770"),
    SINGLE_SELECT_LIST("B0F7A512-66EE-4D13-A069-D23685F72609"),
    MULTI_SELECT_LIST("37ADF0C2-5586-4174-94AA-6ED3086F75DB"),
    CHECKBOX_LIST("B989B8F8-5BE6-4B2D-BFF3-949CBD5E5605"),
    RADIO_BUTTON("9574FAC0-88D0-4C23-ACA7-724F3A807628"),
    SLIDER("6006C203-8939-4168-906B-EEDE86B379EE"),
    COUNT_COMPONENT("1D97F0E1-7EA1-4D1D-97F5-633F23035415"),
    HUB_LINK_COMPONENT("2AA1A991-43AA-4271-99B5-B98136D98E0B"),
    HYPERLINK_COMPONENT("34135085-A181-4424-AD23-F428B7033E99"),
    ICON_COMPONENT("72501A91-9B9C-4DB8-96B6-531128BC60E4"),
    IMAGE_BOX("3DFD8F22-10A6-4D6F-A328-CF39B05D22A1"),
    LABEL ("BE9EA541-DEE8-4073-B30D-BECFFB84360D"),
    SHAPE_COMPONENT("A634105D-5333-4199-B9EC-FFDFC60A5BDF"),
    TRUE_FALSE_CONTROL("414D6DB9-5BA1-46E2-AC17-470E537CAC69"),
    TRUE_FALSE_IMAGE_COMPONENT("69D2427B-02F6-4B1C-91D1-560DF6C9B6D3"),
    PATIENT_LETTER("D25AC277-EEAC-4E09-8DB0-2647151DB061", true),
    PATIENT_LETTER_API("2D3E1A85-DE48-4CA1-9FEC-BE34FBDEEAA3", true),
    BROWSER_COMPONENT("BF1A4BFB-016C-47CF-9345-D06B2C7FD84D", true),
    ADDRESS_DISPLAY_TEXTBOX("0EDA81E2-FD4B-48A5-8AD9-A742C6377C7B"),
    MULTI_FUNCTION_BUTTON("52F23DA7-3946-4664-A70B-C5280EBEBCEA"),
    DATA_FORMAT_COMPONENT("C6FD808A-36D7-4B7C-B6F0-03842C6E57B0"),
    DIGITAL_SIGNATURE_COMPONENT("978F4F5F-4D4B-4665-A43F-4F08D1A0D0E7"),
    BUTTON_GROUP("B929B8F8-5BE6-4B2D-BFF3-949CBD5E5605"),
    GRAPH("B929B8F8-5BE6-4B2D-BFF3-928CBD5E5605"),
    HIDDEN_COMPONENT("88F12EF2-C52C-4860-8B2A-0A4B3CECC5A2"),
    DURATION("C232FBB0-3DE4-4423-A7FB-0B7C12D7FE76"),
    BUTTON("F80C8289-DDE6-4E9C-80B4-007BE280A0A3"),
    PATIENT_PORTAL_REGISTRATION_V2_COMPONENT("3A6DF18F-2426-4216-8389-F79D155E1F06", true),
    SEGMENTED_COMPONENT("74E08FB2-AD13-4262-882E-8139B122DF32"),
    WEIGHT_DISPLAY_COMPONENT("E8C8BC6B-915B-4703-BF18-8F86ECE82958"),
    HEIGHT_DISPLAY_COMPONENT("6A44B6C0-8F44-4A80-A42D-071BFFB38E71"),
    GALLERY_SPLIT_VIEW("81177340-8785-4FF4-9E4C-78A1159A7F21", true),
    GALLERY_LAYOUT_CONTAINER("6E035DDE-6AC5-4E9D-9805-F74CAC5C36C1"),
    IMAGE_IMPORT_COMPONENT("C05B728F-D4B4-4F1F-A85C-C9ED0A541829"),
    TELEPHONE_DIALLING_COMPONENT("9D26338A-7EC9-421E-AB5E-03810DFEF483"),
    MIG_COMPONENT("BF90CDAD-B2DE-4CE0-BACC-EAAD82B008D6", true),
    POWER_BI_REPORTING_COMPONENT("459D31CF-9200-49D8-AFE5-5C29A7E7E3CF", true),
    MEDWAY_ORDERING_COMPONENT("A9191FB9-8FA4-4067-8F6C-297068E7FB2D", true),
    SEARCHABLE_PICKLIST("E65BDEF6-928B-4AC7-AF17-DC1442A0E1E8"),
    NHS_WIDGET("08523A96-5A17-4EB0-B68F-3BBFCE784388"),
    SAVE_BUTTON_COMPONENT("3BA6953A-0B28-4614-B36B-20889DBF52FC"),
    DYNAMIC_LABEL("DF0E0F80-DEBE-4A9F-A382-2A7CDBC7F4CC"),
    REGISTRATION_PAIRING("896DA451-FDA5-4739-A246-1F78ADFB5FA5"),
    PATIENT_PORTAL_REGISTRATION_V3_COMPONENT("72DF3E4A-E030-42A6-A69A-E64DEE9C11B6", true),

    /**
     * Fallback returned by fromGuid for null or unmatched input.
     */
    UNKNOWN_COMPONENT("empty-control");

    /**
     * Every GUID here is stored in upper case, which is what lets fromGuid match input written in
     * any case.
     */
    public String guid;
    public boolean special;

    /**
     * Keyed by each constant's guid; if two constants ever shared a GUID, put would keep only the
     * one declared later.
     */
    private static HashMap<String, ComponentType> valuesByGuid = new HashMap<>();

    static {
        // All enum constants are constructed before this static block runs, so values() already
        // holds each of them here.
        for (ComponentType component: values())
        {
            valuesByGuid.put(component.guid, component);
        }
    }

    ComponentType(String guid)
    {
        this.guid = guid;
        this.special = false;
    }

    ComponentType(String guid, boolean isSpecial)
    {
        this.guid = guid;
        this.special = isSpecial;
    }

    /**
     * The lookup ignores case: "644dd3da-32c3-47ff-9d4d-038aa9a6d0bf" resolves to
     * SINGLE_LINE_TEXTBOX.
     */
    public static ComponentType fromGuid(String guid)
    {
        // Null is handled first and without a warning, so toUpperCase below never receives null.
        if(guid == null){ return UNKNOWN_COMPONENT; }
        ComponentType ret = valuesByGuid.get(guid.toUpperCase());
        if(ret == null){
            // The GUID is logged as it was given, before upper-casing, and the caller still gets a
            // usable constant.
            LogUtil.warn(ComponentType.class,"No constant with text " + guid + " found");
            ret = UNKNOWN_COMPONENT;
        }
        return ret;
    }
}
