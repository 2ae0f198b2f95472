// Stand-in for iText's ImageData (iText's licence rules it out here): the bytes of a picture,
// read by OpenPDF, which also gives its size in pixels.
package com.itextpdf.io.image;

import java.io.IOException;

public class ImageData {

    private final byte[] bytes;
    private final float ancho;
    private final float alto;

    ImageData(byte[] bytes) throws IOException {
        this.bytes = bytes;
        com.lowagie.text.Image imagen = imagen();
        ancho = imagen.getWidth();
        alto = imagen.getHeight();
    }

    /** A new OpenPDF image of these bytes, so each use can be scaled on its own. */
    public com.lowagie.text.Image imagen() throws IOException {
        try {
            return com.lowagie.text.Image.getInstance(bytes);
        } catch (com.lowagie.text.BadElementException e) {
            throw new IOException(e);
        }
    }

    public float ancho() {
        return ancho;
    }

    public float alto() {
        return alto;
    }
}
