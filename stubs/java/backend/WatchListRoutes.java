package backend;

/** The caller's watch list. */
class WatchListRoutes {

  static void register(StandInServer server) {
    server.on("POST", "/api/watchlist", req -> {
      req.user.watchList.add(req.market.need(req.need("code")).code);
      return Json.ok(true);
    });
    server.on("DELETE", "/api/watchlist", req -> Json.ok(req.user.watchList.remove(req.need("code"))));
  }
}
