/*
 * Adds per-build settings to the shared configuration: a name, identifiers, signing key store
 * entries, and image paths for each density bucket from mdpi to xxxhdpi. Its own braavos field, of
 * the subclass type Braavos, hides the parent's field of the same name. Code reading through a
 * ConfigurableParameter reference therefore sees the parent's separate ConfigurableBraavos object,
 * not this one. The subclass adds login-screen, app-icon and partner-logo images to the inherited
 * nested settings.
 */
package com.belbemex.jsonio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SSBTParameter extends ConfigurableParameter
{
    @JsonProperty("Name")
    public String name;

    /* The application ID of the ssbt. */
    @JsonProperty("AppId")
    public String appId;

    @JsonProperty("Tag")
    public String tag;

    @JsonProperty("Scheme")
    public String scheme;

    /**
     * These key store entries are kept as plain strings exactly as read; nothing here opens or
     * checks them.
     */
    @JsonProperty("KeyAlias")
    public String keyAlias;

    @JsonProperty("Keystore")
    public String keystore;

    /* For android keystore password for keystore */
    @JsonProperty("KeystorePassword")
    public String keystorePassword;

    /* For android keystore password for key alias */
    @JsonProperty("KeyPassword")
    public String keyPassword;

    /**
     * Each image comes in five variants, one per density bucket, and each is an independent
     * nullable string; a missing variant stays null.
     */
    @JsonProperty("NavDrawerLogo_xxxhdpi")
    public String navDrawerLogo_xxxhdpi;

    @JsonProperty("NavDrawerLogo_xxhdpi")
    public String navDrawerLogo_xxhdpi;

    @JsonProperty("NavDrawerLogo_xhdpi")
    public String navDrawerLogo_xhdpi;

    @JsonProperty("NavDrawerLogo_hdpi")
    public String navDrawerLogo_hdpi;

    @JsonProperty("NavDrawerLogo_mdpi")
    public String navDrawerLogo_mdpi;

    @JsonProperty("ActionIcon_xxxhdpi")
    public String actionIcon_xxxhdpi;

    @JsonProperty("ActionIcon_xxhdpi")
    public String actionIcon_xxhdpi;

    @JsonProperty("ActionIcon_xhdpi")
    public String actionIcon_xhdpi;

    @JsonProperty("ActionIcon_hdpi")
    public String actionIcon_hdpi;

    @JsonProperty("ActionIcon_mdpi")
    public String actionIcon_mdpi;

    /**
     * Declared under the same "Braavos" key as the parent's field, but it is a distinct Java
     * field. It starts as an empty Braavos, so it is non-null when the key is absent.
     */
    @JsonProperty("Braavos")
    public Braavos braavos = new Braavos();

    /**
     * Inherits every nested setting and adds image paths; the subclass type is what lets this
     * object hold those extra keys.
     */
    public static class Braavos extends ConfigurableBraavos
    {
        @JsonProperty("LoginScreenLogo_xxxhdpi")
        public String loginScreenLogo_xxxhdpi;

        @JsonProperty("LoginScreenLogo_xxhdpi")
        public String loginScreenLogo_xxhdpi;

        @JsonProperty("LoginScreenLogo_xhdpi")
        public String loginScreenLogo_xhdpi;

        @JsonProperty("LoginScreenLogo_hdpi")
        public String loginScreenLogo_hdpi;

        @JsonProperty("LoginScreenLogo_mdpi")
        public String loginScreenLogo_mdpi;

        /**
         * The capitalised Java names do not change binding; the JSON keys in the annotations
         * decide.
         */
        @JsonProperty("LoginScreenBackground_xxxhdpi")
        public String LoginScreenBackground_xxxhdpi;

        @JsonProperty("LoginScreenBackground_xxhdpi")
        public String LoginScreenBackground_xxhdpi;

        @JsonProperty("LoginScreenBackground_xhdpi")
        public String LoginScreenBackground_xhdpi;

        @JsonProperty("LoginScreenBackground_hdpi")
        public String LoginScreenBackground_hdpi;

        @JsonProperty("LoginScreenBackground_mdpi")
        public String LoginScreenBackground_mdpi;

        @JsonProperty("AppIcon_xxxhdpi")
        public String appIcon_xxxhdpi;

        @JsonProperty("AppIcon_xxhdpi")
        public String appIcon_xxhdpi;

        @JsonProperty("AppIcon_xhdpi")
        public String appIcon_xhdpi;

        @JsonProperty("AppIcon_hdpi")
        public String appIcon_hdpi;

        @JsonProperty("AppIcon_mdpi")
        public String appIcon_mdpi;

        /**
         * Left and right partner logos are separate sets of five density variants each.
         */
        @JsonProperty("LoginScreenPartnerLogoLeft_xxxhdpi")
        public String loginScreenPartnerLogoLeft_xxxhdpi;

        @JsonProperty("LoginScreenPartnerLogoLeft_xxhdpi")
        public String loginScreenPartnerLogoLeft_xxhdpi;

        @JsonProperty("LoginScreenPartnerLogoLeft_xhdpi")
        public String loginScreenPartnerLogoLeft_xhdpi;

        @JsonProperty("LoginScreenPartnerLogoLeft_hdpi")
        public String loginScreenPartnerLogoLeft_hdpi;

        @JsonProperty("LoginScreenPartnerLogoLeft_mdpi")
        public String loginScreenPartnerLogoLeft_mdpi;

        @JsonProperty("LoginScreenPartnerLogoRight_xxxhdpi")
        public String loginScreenPartnerLogoRight_xxxhdpi;

        @JsonProperty("LoginScreenPartnerLogoRight_xxhdpi")
        public String loginScreenPartnerLogoRight_xxhdpi;

        @JsonProperty("LoginScreenPartnerLogoRight_xhdpi")
        public String loginScreenPartnerLogoRight_xhdpi;

        @JsonProperty("LoginScreenPartnerLogoRight_hdpi")
        public String loginScreenPartnerLogoRight_hdpi;

        @JsonProperty("LoginScreenPartnerLogoRight_mdpi")
        public String loginScreenPartnerLogoRight_mdpi;
    }
}
