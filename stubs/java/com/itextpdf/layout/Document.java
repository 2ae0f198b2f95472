// Stand-in for iText's layout Document (iText's licence rules it out here): it lays the elements
// out by handing them on to an OpenPDF document, opened when the first element is added so that
// the page size set on the PdfDocument before then is used.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.ElementoBase;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

public class Document {

    private final PdfDocument pdfDocument;
    private com.lowagie.text.Document documento;
    private PdfWriter escritor;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    private void abrir() {
        if (documento == null) {
            documento = new com.lowagie.text.Document(pdfDocument.tamanoPagina().rectangulo(), 36, 36, 36, 36);
            escritor = PdfWriter.getInstance(documento, pdfDocument.escritor().salida());
            documento.open();
        }
    }

    /** Adds a Paragraph or a Table below what is on the page, or pins it where it is fixed. */
    public Document add(ElementoBase<?> elemento) {
        abrir();
        Element enFlujo = elemento.colocar(documento.right() - documento.left(), escritor.getDirectContent());
        if (enFlujo != null) {
            try {
                documento.add(enFlujo);
            } catch (DocumentException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    /** What is added next starts on a new page (OpenPDF makes none while the page is still empty). */
    public Document add(AreaBreak salto) {
        abrir();
        documento.newPage();
        return this;
    }

    /** The pages are drawn without a border, so NO_BORDER, the only one there is, is what they have. */
    public Document setBorder(Border border) {
        return this;
    }

    /** Finishes the PDF and closes the file; a document with nothing in it gets one blank page. */
    public void close() {
        if (documento == null) {
            abrir();
            escritor.setPageEmpty(false);
        }
        documento.close();
    }
}
