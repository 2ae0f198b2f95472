// Stand-in for iText's PdfWriter (iText's licence rules it out here): it only opens the file;
// the PDF itself is written by OpenPDF when the layout Document closes.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PdfWriter {

    private final OutputStream salida;

    /** Creates (or empties) the file at once, before anything is laid out. */
    public PdfWriter(String archivo) throws FileNotFoundException {
        salida = new FileOutputStream(archivo);
    }

    /** The stream that OpenPDF writes the document to. */
    public OutputStream salida() {
        return salida;
    }
}
