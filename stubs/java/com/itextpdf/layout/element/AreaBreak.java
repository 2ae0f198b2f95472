// Stand-in for iText's AreaBreak (iText's licence rules it out here): the Document starts a new
// OpenPDF page for it.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.AreaBreakType;

public class AreaBreak {

    /** NEXT_PAGE, the only kind there is: what follows goes on a new page. */
    public AreaBreak(AreaBreakType tipo) {
    }
}
