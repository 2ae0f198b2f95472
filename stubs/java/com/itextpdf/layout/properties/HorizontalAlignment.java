// Stand-in for iText's HorizontalAlignment (iText's licence rules it out here).
package com.itextpdf.layout.properties;

public enum HorizontalAlignment {
    CENTER
}
