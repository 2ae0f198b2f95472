// Stand-in for iText's ImageDataFactory (iText's licence rules it out here): it fetches the
// picture at a URL (the photo server's http address) for OpenPDF.
package com.itextpdf.io.image;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    public static ImageData create(String url) throws IOException {
        try (InputStream entrada = new URL(url).openStream()) {
            return new ImageData(entrada.readAllBytes());
        }
    }
}
