package com.belbemex.core.models.components.graph;

/**
 * One point of a graph overlay, as the server sends it in OverlayPoints. Nothing reads a point's
 * fields yet (the graph component is a placeholder), so it holds none; unknown JSON fields are ignored.
 */
public class OverlayPoint {
}
