package unnamed;

import java.util.ArrayList;
import java.util.Map;

public final class Pdf417MultiReader implements rl {
    private static tl[] decodeMultiple(il image, Map<kl, ?> hints, boolean multiple) throws jl, ll, pl {
        ArrayList results = new ArrayList();
        eq detection = dq.b(image, hints, multiple);
        for (vl[] points : detection.b()) {
            // Only points 4 to 7 are passed on directly. The spacing bounds also use points 0 to
            // 3.
            sm decoderResult = zp.i(detection.a(), points[4], points[5], points[6], points[7], minSpacing(points), maxSpacing(points));
            tl result = new tl(decoderResult.h(), decoderResult.e(), points, gl.PDF_417);
            result.h(ul.ERROR_CORRECTION_LEVEL, decoderResult.b());
            pp metadata = (pp) decoderResult.d();
            if (metadata != null) {
                result.h(ul.PDF417_EXTRA_METADATA, metadata);
            }
            results.add(result);
        }
        return (tl[]) results.toArray(new tl[results.size()]);
    }

    private static int maxSpacing(vl[] points) {
        // Takes the largest of four point-pair differences. The 6-2 and 7-3 differences are scaled
        // by 17/18 before comparing.
        return Math.max(Math.max(calculateDifference(points[0], points[4]), (calculateDifference(points[6], points[2]) * 17) / 18), Math.max(calculateDifference(points[1], points[5]), (calculateDifference(points[7], points[3]) * 17) / 18));
    }

    private static int calculateDifference(vl first, vl second) {
        // A missing point counts as 0, so it cannot raise the maximum.
        if (first == null || second == null) {
            return 0;
        }
        return (int) Math.abs(first.c() - second.c());
    }

    private static int minSpacing(vl[] points) {
        return Math.min(Math.min(pointDistance(points[0], points[4]), (pointDistance(points[6], points[2]) * 17) / 18), Math.min(pointDistance(points[1], points[5]), (pointDistance(points[7], points[3]) * 17) / 18));
    }

    private static int pointDistance(vl first, vl second) {
        // A missing point returns Integer.MAX_VALUE, the opposite of calculateDifference.
        if (first == null || second == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(first.c() - second.c());
    }

    @Override
    public tl a(il image, Map<kl, ?> hints) throws jl, ll, pl {
        // Decodes with multiple set to false and returns only the first result. No result throws
        // pl.a().
        tl[] decodeMultiple = decodeMultiple(image, hints, false);
        if (decodeMultiple != null && decodeMultiple.length != 0 && decodeMultiple[0] != null) {
            return decodeMultiple[0];
        }
        throw pl.a();
    }

    @Override
    public tl b(il image) throws jl, ll, pl {
        return a(image, null);
    }

    @Override
    public void reset() {
    }
}
