/*
 * Builds android.graphics.Typeface objects with the platform Font and FontFamily builders, from
 * either font resource entries or content URIs returned by a font provider. Both multi-font paths
 * turn each readable entry into a Font and skip entries that fail with IOException. They seed a
 * FontFamily.Builder with the first good font and add the rest. The finished family goes to
 * findBestFont, which picks the font whose weight and slant are closest to the requested Typeface
 * style bits, and that font's style becomes the typeface style. The inherited
 * createFromInputStream and findBestInfo hooks throw, and the builder paths return null on any
 * failure.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class Api29TypefaceProvider extends FontProviderBase {

    /**
     * Lower means closer. Each 100 units of weight difference counts 1, and because this is
     * integer division, 450 against 400 counts 0. A slant mismatch adds 2. For example, bold
     * upright 700 against normal italic 400 gives 3 + 2 = 5.
     */
    private static int styleDistance(FontStyle p, FontStyle q) {
        return Math.abs(p.getWeight() - q.getWeight()) / 100 + (p.getSlant() == q.getSlant() ? 0 : 2);
    }

    /**
     * Maps the BOLD bit to weight 700 (else 400) and the ITALIC bit to italic slant, then scans
     * for the smallest styleDistance. The family must hold at least one font, which holds here
     * because a FontFamily.Builder is only ever created with a font.
     */
    private Font findBestFont(FontFamily family, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontStyle wantedStyle = new FontStyle(weight, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        Font bestFont = family.getFont(0);
        int highestScore = styleDistance(wantedStyle, bestFont.getStyle());
        for (int i = 1; i < family.getSize(); i++) {
            Font candidate = family.getFont(i);
            int score = styleDistance(wantedStyle, candidate.getStyle());
            // highestScore holds the lowest distance seen so far. Strict less-than keeps the
            // earliest font on ties, so font 0 wins when all candidates score the same.
            if (score < highestScore) {
                highestScore = score;
                bestFont = candidate;
            }
        }
        return bestFont;
    }

    @Override
    public Typeface createFromResourceEntry(Context context, FontResourceParser.FontRequestInfo fontInfo, Resources resources, int style) {
        try {
            FontResourceParser.FontRequestEntry[] fonts = fontInfo.getEntries();
            // Stays null until the first font loads, since a FontFamily.Builder can only be
            // created with a font.
            FontFamily.Builder builder = null;
            for (FontResourceParser.FontRequestEntry font : fonts) {
                try {
                    // An IOException drops only this entry. Any other exception escapes the loop,
                    // and the outer catch makes the whole call return null.
                    Font font1 = new Font.Builder(resources, font.getResourceId()).setWeight(font.getWeight()).setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(font.getTtcIndex()).setFontVariationSettings(font.getVariationSettings()).build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font1);
                    } else {
                        builder.addFont(font1);
                    }
                } catch (IOException e) {
                    // Ignore this variation.
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);
            // Uses the chosen font's actual style. A bold request against a family of weights 400
            // and 600 scores 3 and 1, so it resolves to 600.
            return new Typeface.CustomFallbackBuilder(family).setStyle(bestFont.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected Typeface createFromInputStream(Context context, InputStream inputStream) {
        // Throws unconditionally, so callers must go through the Font.Builder paths of this class.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromResourceFont(Context context, Resources resources, int id, String path, int style) {
        try {
            // Loads one font from the resource id with the metadata the font carries, and takes
            // the typeface style from that font. Any failure returns null.
            Font font = new Font.Builder(resources, id).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected FontContract.FontResultEntry findBestInfo(FontContract.FontResultEntry[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontContract.FontResultEntry[] fonts, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontContract.FontResultEntry font : fonts) {
                try {
                    // Opens each URI read-only, and the cancellation signal lets a caller abort
                    // the open. A missing file is an IOException, which skips only this entry; a
                    // cancellation or other runtime exception reaches the outer catch and returns
                    // null.
                    ParcelFileDescriptor fd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal);
                    if (fd == null) {
                        continue;
                    }
                    try {
                        Font font1 = new Font.Builder(fd).setWeight(font.getWeight()).setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(font.getTtcIndex()).build();
                        if (builder == null) {
                            builder = new FontFamily.Builder(font1);
                        } else {
                            builder.addFont(font1);
                        }
                    } finally {
                        // Runs in finally, so the descriptor is closed whether or not the font was
                        // built.
                        fd.close();
                    }
                } catch (IOException e) {
                    // Continue
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);
            return new Typeface.CustomFallbackBuilder(family).setStyle(bestFont.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

}
