package portalstub;

final class HubApi {
    static void register(PortalServer s) {
    }
}
