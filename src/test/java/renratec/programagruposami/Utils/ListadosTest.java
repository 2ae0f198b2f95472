/*
 * Builds the open-parts listing as an Excel file and as a PDF in a temporary folder, from sample
 * data reset once for the class. It reads the files back with POI and OpenPDF to check the header,
 * that only open partes appear, the row order, and the cell contents.
 */
package renratec.programagruposami.Utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renratec.programagruposami.BaseDatosPrueba;

/**
 * Los listados de partes abiertos. En los datos de muestra el parte 3 está Finalizado
 * y el 4 no tiene estado, así que quedan el 2 (Mutua Levante) y el 1 (Seguros Norte).
 */
class ListadosTest {

    /**
     * JUnit injects a fresh directory for each test.
     */
    @TempDir
    Path carpeta;

    @BeforeAll
    static void datos() throws Exception {
        BaseDatosPrueba.reiniciar();
    }

    @Test
    void excelTieneLaCabeceraYUnaFilaPorParteAbiertoPorCompania() throws Exception {
        String archivo = carpeta.resolve("listado.xlsx").toString();
        ExcelListado.CrearListadoPartesExcel(archivo);

        try (XSSFWorkbook libro = new XSSFWorkbook(new FileInputStream(archivo))) {
            Sheet hoja = libro.getSheetAt(0);
            assertEquals(List.of("Compañía", "Siniestro", "Población", "Dirección", "Operario", "Estado Anterior", "Estado Actual", "Comentarios"), celdas(hoja.getRow(0)));
            // getLastRowNum is zero-based: header row 0 plus two data rows gives 2.
            assertEquals(2, hoja.getLastRowNum());
            assertEquals(List.of("Mutua Levante", "ML-2002", "Valencia", "Avenida del Puerto 12", "mgarcia", "Medir", "Montar", "Escaparate del portal"), celdas(hoja.getRow(1)));
            assertEquals(List.of("Seguros Norte", "SN-1001", "Madrid", "Calle Mayor 5", "jlopez", "Medir", "Medido", "Ventana del salón rota"), celdas(hoja.getRow(2)));
        }
    }

    /**
     * Iterating a Row visits only cells that exist. getStringCellValue throws on a numeric cell,
     * so every cell must be text.
     */
    private static List<String> celdas(Row fila) {
        List<String> valores = new ArrayList<>();
        for (Cell celda : fila) {
            valores.add(celda.getStringCellValue());
        }
        return valores;
    }

    @Test
    void pdfApaisadoConCadaParteAbiertoYSusEstadosEnSuColumna() throws Exception {
        String archivo = carpeta.resolve("listado.pdf").toString();
        PDFListado.CrearListadoPartesPdf(archivo);

        PdfReader reader = new PdfReader(archivo);
        // Width greater than height means landscape.
        assertTrue(reader.getPageSize(1).getWidth() > reader.getPageSize(1).getHeight());
        String texto = PDFCreatorTest.texto(reader, 1);
        // Las celdas de una fila salen seguidas, en el orden de las columnas.
        int mutua = texto.indexOf("Mutua LevanteML-2002ValenciaAvenida del Puerto 12mgarciaMedirMontarEscaparate del portal");
        // indexOf returns -1 when a row's text is missing.
        int seguros = texto.indexOf("Seguros NorteSN-1001MadridCalle Mayor 5jlopezMedirMedidoVentana del salón rota");
        // mutua > 0 also rules out a match at index 0, and seguros > mutua checks the order.
        assertTrue(mutua > 0 && seguros > mutua);
        // The closed parte's company must not appear at all.
        assertFalse(texto.contains("Aseguradora Sur"));
    }
}
