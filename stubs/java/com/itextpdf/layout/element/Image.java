// Stand-in for iText's Image (iText's licence rules it out here), handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Sizes are the picture's own, before it is turned. In the text flow the turned picture takes the
 * room of its bounding box; pinned, it turns about its bottom left corner at the fixed point.
 */
public class Image extends ElementoBase<Image> {

    private final ImageData datos;
    private float ancho;
    private float alto;
    private float anchoMaximo = Float.MAX_VALUE;
    private float altoMaximo = Float.MAX_VALUE;
    private double giro;
    private boolean centrada;

    public Image(ImageData datos) {
        this.datos = datos;
        ancho = datos.ancho();
        alto = datos.alto();
    }

    /** Width of the picture in pixels. */
    public float getImageWidth() {
        return datos.ancho();
    }

    /** Height of the picture in pixels. */
    public float getImageHeight() {
        return datos.alto();
    }

    public Image setMaxWidth(float anchoMaximo) {
        this.anchoMaximo = anchoMaximo;
        return this;
    }

    public Image setMaxHeight(float altoMaximo) {
        this.altoMaximo = altoMaximo;
        return this;
    }

    public Image setWidth(float ancho) {
        this.ancho = ancho;
        return this;
    }

    public Image setHeight(float alto) {
        this.alto = alto;
        return this;
    }

    public Image setHorizontalAlignment(HorizontalAlignment alineacion) {
        centrada = alineacion == HorizontalAlignment.CENTER;
        return this;
    }

    /** Turns the picture counter-clockwise by the angle in radians. */
    public Image setRotationAngle(double radianes) {
        giro = radianes;
        return this;
    }

    /** Scales the picture, keeping its ratio, to the largest size that fits in the box. */
    public Image scaleToFit(float anchoCaja, float altoCaja) {
        float factor = Math.min(anchoCaja / ancho, altoCaja / alto);
        ancho *= factor;
        alto *= factor;
        return this;
    }

    @Override
    Element aOpenPdf(float disponible, PdfContentByte lienzo) {
        float w = ancho;
        float h = alto;
        if (fijo != null) {
            // A pinned picture takes the fixed width and keeps its ratio.
            h = h * fijo[2] / w;
            w = fijo[2];
        }
        float factor = Math.min(1, Math.min(anchoMaximo / w, altoMaximo / h));
        if (fijo == null) {
            // The turned picture must also fit in the width of the column.
            double anchoGirado = w * Math.abs(Math.cos(giro)) + h * Math.abs(Math.sin(giro));
            factor = Math.min(factor, (float) (disponible / anchoGirado));
        }
        com.lowagie.text.Image imagen;
        try {
            imagen = datos.imagen();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        imagen.scaleAbsolute(w * factor, h * factor);
        if (fijo == null) {
            imagen.setRotation((float) giro);
            if (centrada) {
                imagen.setAlignment(com.lowagie.text.Image.MIDDLE);
            }
        }
        return imagen;
    }

    @Override
    void fijar(Element elemento, PdfContentByte lienzo) {
        com.lowagie.text.Image imagen = (com.lowagie.text.Image) elemento;
        float w = imagen.getScaledWidth();
        float h = imagen.getScaledHeight();
        float cos = (float) Math.cos(giro);
        float sin = (float) Math.sin(giro);
        try {
            lienzo.addImage(imagen, w * cos, w * sin, -h * sin, h * cos, fijo[0], fijo[1]);
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
    }
}
