// Stand-in for iText's AreaBreakType (iText's licence rules it out here).
package com.itextpdf.layout.properties;

public enum AreaBreakType {
    NEXT_PAGE
}
