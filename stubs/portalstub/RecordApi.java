package portalstub;

final class RecordApi {
    static void register(PortalServer s) {
    }

    static PortalServer.Route countRoute(PortalServer s, String controller, String action) {
        return null;
    }
}
