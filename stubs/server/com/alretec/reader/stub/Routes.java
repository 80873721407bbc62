package com.alretec.reader.stub;

/**
 * One owner's part of the stub server. Any public class in this package whose name ends in
 * "Routes", implements this interface and has a public no-argument constructor is found on the
 * class path and registered when a StubServer starts: a new owner adds one file and lists it
 * nowhere. Two owners registering the same route is an error at start.
 *
 * <pre>
 * public class ShelfRoutes implements Routes {
 *     public void register(Router r) {
 *         r.app("bookShelf", "updateShelf", req -&gt; Reply.ok(...));      // any app=, or none
 *         r.app("v2", "bookShelf", "delete", req -&gt; ...);              // only app=v2
 *         r.path("/bbsapi/post/", req -&gt; ...);                          // longest prefix wins
 *     }
 * }
 * </pre>
 */
public interface Routes {

    void register(Router router);
}
