/*
 * Builds reports for a parte with PDFCreator from the sample data and the photo server. It reads
 * them back with OpenPDF's PdfReader to count pages, search the extracted text, and count image
 * XObjects per page. Separate cases cover reports with and without photos, and a company client
 * with NULL surnames. It also checks resizeImage's fit-inside scaling. texto is package-visible so
 * ListadosTest can reuse it.
 */
package renratec.programagruposami.Utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renratec.programagruposami.BaseDatosPrueba;

/**
 * El informe del parte con los datos de muestra y las fotos del servidor de fotos.
 * El parte 1 tiene dos cristales; el 1 con fotos de Desperfectos, Dibujo y Complementaria.
 */
class PDFCreatorTest {

    /**
     * JUnit injects a fresh directory for each test.
     */
    @TempDir
    Path carpeta;

    @BeforeAll
    static void datos() throws Exception {
        BaseDatosPrueba.reiniciar();
    }

    /** Texto de una página del PDF. */
    static String texto(PdfReader reader, int pagina) throws Exception {
        // A new extractor per call; pages are numbered from 1.
        return new PdfTextExtractor(reader).getTextFromPage(pagina);
    }

    /** Imágenes dibujadas en una página del PDF. */
    private static int imagenes(PdfReader reader, int pagina) {
        // Counts entries in the page's XObject resources. A resource drawn twice counts once, and
        // a page with no XObject dictionary gives 0.
        PdfDictionary imagenes = reader.getPageN(pagina).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        return imagenes == null ? 0 : imagenes.size();
    }

    @Test
    void crearPdfDaUnaPaginaPorCristalMasLaDeImagenesConSusFotos() throws Exception {
        String archivo = carpeta.resolve("parte1.pdf").toString();
        PDFCreator.CrearPDF(archivo, 1);

        PdfReader reader = new PdfReader(archivo);
        // Three pages: cristal 1, its images page, and cristal 2.
        assertEquals(3, reader.getNumberOfPages());
        String primera = texto(reader, 1);
        // "1 / 2" marks the first of the parte's two cristales.
        assertTrue(primera.contains("1 / 2"));
        assertTrue(primera.contains("Nombre: Ana"));
        assertTrue(primera.contains("Telefono: 600111222"));
        assertTrue(primera.contains("Rotura: Rotura total Climalit Ventana Aluminio"));
        assertTrue(texto(reader, 2).contains("Imagenes de Desperfectos"));
        String tercera = texto(reader, 3);
        assertTrue(tercera.contains("2 / 2"));
        assertTrue(tercera.contains("Rotura: Fisura Laminado Puerta Madera Cocina"));
        // Lejos, Intermedia y Cerca de cada cristal, en su propia página, y la firma.
        assertEquals(4, imagenes(reader, 1));
        // The third page is cristal 2's page with its own photos.
        assertEquals(3, imagenes(reader, 3));
    }

    @Test
    void crearPdfSinImagenesDejaSoloLaFirma() throws Exception {
        String archivo = carpeta.resolve("parte1-sin.pdf").toString();
        // The method is expected to return true on success.
        assertTrue(PDFCreator.CrearPDFSinImagenes(archivo, 1));

        PdfReader reader = new PdfReader(archivo);
        // The page count matches the full report.
        assertEquals(3, reader.getNumberOfPages());
        assertTrue(texto(reader, 1).contains("1 / 2"));
        assertTrue(texto(reader, 1).contains("Apellidos: Martínez Pérez"));
        assertTrue(texto(reader, 3).contains("2 / 2"));
        // Only the signature image is left on the first page.
        assertEquals(1, imagenes(reader, 1));
    }

    @Test
    void crearPdfDeUnaEmpresaPendienteYSinFirma() throws Exception {
        // Una empresa puede no tener apellidos guardados (NULL).
        DBHelper.modificador(null, "Clientes", "Apellidos", "IdCliente", 2);
        // Built after the NULL surnames were stored.
        String archivo = carpeta.resolve("parte2.pdf").toString();
        PDFCreator.CrearPDF(archivo, 2);

        PdfReader reader = new PdfReader(archivo);
        // Parte 2 has a single cristal, so there is one page.
        assertEquals(1, reader.getNumberOfPages());
        String pagina = texto(reader, 1);
        assertTrue(pagina.contains("1 / 1"));
        assertTrue(pagina.contains("Pendiente de: Falta el"));
        assertTrue(pagina.contains("Razón Social:Comunidad de Propietarios"));
        assertTrue(pagina.contains("Cliente No confome"));
        // Solo la foto Lejos del cristal 3.
        assertEquals(1, imagenes(reader, 1));
    }

    @Test
    void resizeImageCabeEnLaCajaConSuProporcion() throws Exception {
        // The scale is min(100/400, 100/200) = 0.25, so 400×200 becomes 100×50 and the proportions
        // are kept.
        BufferedImage apaisada = PDFCreator.resizeImage(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), 100, 100);
        assertEquals(100, apaisada.getWidth());
        assertEquals(50, apaisada.getHeight());
        // Here the scale is min(100/200, 100/400) = 0.25, so 200×400 becomes 50×100.
        BufferedImage vertical = PDFCreator.resizeImage(new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB), 100, 100);
        assertEquals(50, vertical.getWidth());
        assertEquals(100, vertical.getHeight());
    }
}
