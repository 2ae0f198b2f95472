// Stand-in for iText's ColorConstants (iText's licence rules it out here): the colours that the
// report uses, as the AWT colours that OpenPDF takes.
package com.itextpdf.kernel.colors;

import java.awt.Color;

public final class ColorConstants {

    public static final Color LIGHT_GRAY = Color.LIGHT_GRAY;

    private ColorConstants() {
    }
}
