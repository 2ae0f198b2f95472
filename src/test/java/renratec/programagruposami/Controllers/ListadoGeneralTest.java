/*
 * Drives the main list window through TestFX over freshly reset sample data. The @Start method
 * resets the database with BaseDatosPrueba.reiniciar and opens the window with
 * ListadoGeneralController.start before each test. Each test waits in esperarCarga for the
 * background load to finish. It then clicks, types or picks combo options, and checks the table or
 * reads SQL values back through BaseDatosPrueba.valor. esperarCarga sets tabla, so recargar,
 * recuperarFoco and ids must run after it. The PDF tests arm DialogoNativo before the click,
 * because the native save dialog blocks the JavaFX thread.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.control.Cell;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import renratec.programagruposami.BaseDatosPrueba;
import renratec.programagruposami.DialogoNativo;
import renratec.programagruposami.Models.EstadosModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;

/**
 * Ventana principal (listadoGeneral.fxml) tal como la abre loaderApp, sobre los datos de muestra.
 */
@ExtendWith(ApplicationExtension.class)
class ListadoGeneralTest {

    /**
     * Null until esperarCarga looks up #tablax; every helper that reads the rows depends on that
     * having run.
     */
    private TableView<PartesModel> tabla;

    @Start
    void start(Stage stage) throws Exception {
        // Runs before the controller starts, so the window's first background load already reads
        // the reset sample rows.
        BaseDatosPrueba.reiniciar();
        new ListadoGeneralController().start(stage);
    }

    /** Espera a que el segundo plano haya rellenado clientes, estados, trabajadores y encargos. */
    private void esperarCarga(FxRobot robot, int filas) throws Exception {
        // Looked up on each call, so recargar can reuse this method after the list has been
        // replaced.
        tabla = robot.lookup("#tablax").queryTableView();
        // The row count alone can match while rows are still being completed, so each row must
        // also have a non-null description. If 15 seconds pass first, waitFor throws and the test
        // fails.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, () -> tabla.getItems().size() == filas
                && tabla.getItems().stream().allMatch(p -> p.getDescripcion() != null));
        // Lets queued FX events, such as the table redraw, run before tests look up cells by their
        // text.
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** Pulsa Recargar y espera a que la tabla tenga las filas nuevas, ya completadas. */
    private void recargar(FxRobot robot, int filas) throws Exception {
        // Immutable snapshot of the current row objects, which later changes to the table's list
        // cannot alter.
        List<PartesModel> antes = List.copyOf(tabla.getItems());
        robot.clickOn("#botonRecargarLista");
        // Without this wait, esperarCarga could pass at once on the old rows, because their count
        // and descriptions already match. The wait lasts until no old row is left in the table,
        // compared with contains.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, () -> tabla.getItems().stream().noneMatch(antes::contains));
        esperarCarga(robot, filas);
    }

    /**
     * Al cerrarse un selector nativo, el foco de X queda suelto (Xvfb no tiene gestor de ventanas):
     * el siguiente selector no recibe lo que se escribe y los desplegables se cierran solos. Un clic y
     * volver a mostrar la ventana se lo devuelven; se hace antes y después de cada selector.
     */
    private void recuperarFoco(FxRobot robot) {
        // hide and show run inside interact, on the JavaFX thread, after the click on the total
        // label.
        robot.clickOn("#totalPartes").interact(() -> {
            Stage stage = (Stage) tabla.getScene().getWindow();
            stage.hide();
            stage.show();
        });
    }

    /** Pulsa " Generar PDF " y contesta el selector con destino. */
    private void generarPdf(FxRobot robot, File destino) {
        // Focus is restored before the dialog opens, otherwise xdotool's typing may not reach it.
        recuperarFoco(robot);
        // The answering thread starts before the click. It retries until the destination file
        // exists, so it is already polling when the selector appears.
        DialogoNativo.contestar("Guardar PDF", destino.getPath(), destino.toPath());
        // The button is matched by its exact text, including the surrounding spaces.
        robot.clickOn(robot.lookup((Button b) -> " Generar PDF ".equals(b.getText())).queryButton());
    }

    /**
     * Ids in the order the table shows them, after its filtering and sorting.
     */
    private List<Integer> ids() {
        return tabla.getItems().stream().map(PartesModel::getIdParte).toList();
    }

    /** Abre el combo de la celda que muestra enCelda y elige opcion, como lo haría el usuario. */
    static void elegir(FxRobot robot, String enCelda, String opcion) {
        // Takes the first table cell whose text is exactly enCelda. If several cells share that
        // text, the first match found is the one edited.
        Cell<?> celda = robot.lookup(".table-cell").match((Cell<?> c) -> enCelda.equals(c.getText())).queryAs(Cell.class);
        // Un clic pone en edición la celda de una fila ya elegida; si no, hace falta otro. El último abre el combo.
        robot.clickOn(celda);
        if (!celda.isEditing()) {
            robot.sleep(700).clickOn(celda);
        }
        robot.sleep(700).clickOn(celda);
        // Picks the popup list cell whose text is exactly opcion.
        robot.clickOn(robot.lookup(".list-cell").match((Cell<?> c) -> opcion.equals(c.getText())).queryAs(Cell.class));
    }

    @Test
    void muestraLosPartesAbiertosConSusDatos(FxRobot robot) throws Exception {
        // Three open partes are expected in the sample data.
        esperarCarga(robot, 3);
        // El parte 3 está Finalizado; el 4 no tiene estado ni asignación.
        assertEquals(List.of(4, 2, 1), ids());
        assertEquals("Total partes: 3", robot.lookup("#totalPartes").queryLabeled().getText());
        // With the order [4, 2, 1], index 2 is parte 1.
        PartesModel parte = tabla.getItems().get(2);
        // Fields are joined with single spaces in the order name, surnames, address, town, state,
        // assignment.
        assertEquals("Ana Martínez Pérez Calle Mayor 5 Madrid Medido jlopez", String.join(" ", parte.getNombre(),
                parte.getApellidos(), parte.getDireccion(), parte.getPoblacion(), parte.getEstado(), parte.getAsignacion().toString()));
        assertEquals("Vidrio ventana salón\nVidrio puerta cocina", parte.getDescripcion());
        assertEquals("Comunidad de Propietarios Puerto 12", tabla.getItems().get(1).getNombre());
        // Row 0 is parte 4, which has no assignment and shows the placeholder text.
        assertEquals(" - Sin Asignacion - ", tabla.getItems().get(0).getAsignacion().toString());
        // Download markers per row, in the displayed order 4, 2, 1.
        assertEquals(List.of(2, 1, 0), tabla.getItems().stream().map(PartesModel::getDescargado).toList());
    }

    @Test
    void laBusquedaFiltraPorPoblacion(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // The lower-case query still has to match "Valencia", so the filter is expected to ignore
        // case. Only parte 2 remains.
        robot.clickOn("#textBusqueda").write("valencia");
        assertEquals(List.of(2), ids());
    }

    @Test
    void elEstadoElegidoSeGuardaEnEstadosYEnElParte(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // "Medido" is parte 1's state cell, per muestraLosPartesAbiertosConSusDatos.
        elegir(robot, "Medido", "Montado");
        // Joins on both IdEstado and IdParte, so the check passes only if the new Estados row
        // belongs to parte 1.
        assertEquals("Montado", BaseDatosPrueba.valor("SELECT e.Estado FROM Partes p JOIN Estados e "
                + "ON e.IdEstado = p.IdEstado AND e.IdParte = p.IdParte WHERE p.IdParte = 1"));
    }

    @Test
    void elTrabajadorElegidoSeGuardaYSinAsignacionPoneCero(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // mgarcia is parte 2's worker. The option text has an accent, unlike the placeholder shown
        // in the table, and choosing it must store 0.
        elegir(robot, "mgarcia", "- Sin Asignación -");
        assertEquals("0", BaseDatosPrueba.valor("SELECT IdAsignacion FROM Partes WHERE IdParte = 2"));
        // jlopez is parte 1's worker; switching it to mgarcia should leave worker id 2 through the
        // Asignaciones join below.
        elegir(robot, "jlopez", "mgarcia");
        assertEquals("2", BaseDatosPrueba.valor("SELECT a.IdTrabajador FROM Partes p JOIN Asignaciones a "
                + "ON a.IdAsignacion = p.IdAsignacion AND a.IdParte = p.IdParte WHERE p.IdParte = 1"));
    }

    @Test
    void elBotonPdfGuardaElInformeYLoMarcaDescargado(FxRobot robot, @TempDir File carpeta) throws Exception {
        esperarCarga(robot, 3);
        // The file goes in a per-test temporary folder, so it does not exist before the dialog
        // answer creates it.
        File destino = new File(carpeta, "informe.pdf");
        generarPdf(robot, destino);
        // Generation finishes off the calling thread, so the test polls the database flag for up
        // to 60 seconds.
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS,
                () -> "1".equals(BaseDatosPrueba.valor("SELECT PdfDescargado FROM Mediciones WHERE IdParte = 1")));
        assertTrue(destino.length() > 0);
        // One more " Descargado " button than the single one that remains after a cancelled dialog
        // in elPdfCanceladoNoSeDaPorDescargado.
        assertEquals(2, robot.lookup((Button b) -> " Descargado ".equals(b.getText())).queryAll().size());
    }

    @Test
    void elPdfCanceladoNoSeDaPorDescargado(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        recuperarFoco(robot);
        // Armed before the click, so it is already waiting when the selector shows.
        DialogoNativo.cancelar("Guardar PDF");
        robot.clickOn(robot.lookup((Button b) -> " Generar PDF ".equals(b.getText())).queryButton());
        // The " Generar PDF " button being enabled again marks the end of the aborted run.
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS,
                () -> robot.lookup((Button b) -> " Generar PDF ".equals(b.getText()) && !b.isDisabled()).tryQuery().isPresent());
        // Restores focus after the native dialog closes, before the button lookup.
        recuperarFoco(robot);
        assertEquals(1, robot.lookup((Button b) -> " Descargado ".equals(b.getText())).queryAll().size());
        assertEquals("0", BaseDatosPrueba.valor("SELECT PdfDescargado FROM Mediciones WHERE IdParte = 1"));
    }

    /**
     * The Imagenes row 1 path is changed before esperarCarga, so the report for parte 1 fails when
     * it reads that photo.
     */
    @Test
    void unPdfQueFallaMuestraElError(FxRobot robot, @TempDir File carpeta) throws Exception {
        // Una foto que ya no está en el servidor hace fallar el informe.
        DBHelper.modificador("stubs/fotos/no-existe.jpg", "Imagenes", "Ruta", "IdImagen", 1);
        esperarCarga(robot, 3);
        File destino = new File(carpeta, "informe.pdf");
        generarPdf(robot, destino);
        // A failed run is expected to relabel the button " Error ".
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS,
                () -> robot.lookup((Button b) -> " Error ".equals(b.getText())).tryQuery().isPresent());
        recuperarFoco(robot);
        assertEquals("0", BaseDatosPrueba.valor("SELECT PdfDescargado FROM Mediciones WHERE IdParte = 1"));
    }

    @Test
    void unEstadoQueNoSeGuardaLoDiceAQuienLlama() {
        // The text is "Medido " repeated 10 times, 70 characters. The update must throw rather
        // than return quietly.
        assertThrows(RuntimeException.class, () -> EstadosModel.actualizarEstadoEnBaseDeDatos(1, "Medido ".repeat(10)));
    }

    @Test
    void unInformeQueYaExisteNoSeSobrescribe(@TempDir File carpeta) throws Exception {
        // informe.pdf and informe (1).pdf already exist, so the next free name is informe (2).pdf.
        new File(carpeta, "informe.pdf").createNewFile();
        new File(carpeta, "informe (1).pdf").createNewFile();
        // The controller is built directly here, with no FXML, to call the name resolver on its
        // own.
        assertEquals(new File(carpeta, "informe (2).pdf"),
                new ListadoGeneralController().gestionarNombreArchivo(new File(carpeta, "informe.pdf")));
    }

    @Test
    void losBotonesAbrenSusVentanas(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // Each button opens its own window, and the lookup searches every open window for that
        // window's control.
        robot.clickOn("#botonNuevoParte");
        assertTrue(robot.lookup("#textFieldSiniestro").tryQuery().isPresent());
        robot.clickOn(robot.lookup("#botonAsignarPartes").queryButton());
        assertTrue(robot.lookup("#tablaAsignacion").tryQuery().isPresent());
        robot.clickOn(robot.lookup("#botonCristalSinParte").queryButton());
        assertTrue(robot.lookup("#tablaSinPartes").tryQuery().isPresent());
    }

    @Test
    void recargarMuestraUnParteNuevo(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // try-with-resources closes the connection once both inserts are done.
        try (Connection connection = DBHelper.getConnection()) {
            // Parte 5 reuses client and address 3 and has no state, like parte 4, which still
            // appears in the list.
            connection.prepareStatement("INSERT INTO Partes (IdParte, IdCliente, IdDireccion, Compania, Siniestro) "
                    + "VALUES (5, 3, 3, 'Mutua Levante', 'ML-5005')").executeUpdate();
            // Gives parte 5 a description; esperarCarga waits for every row to have one.
            connection.prepareStatement("INSERT INTO Encargos (IdParte, Descripcion) VALUES (5, 'Ventanal')").executeUpdate();
        }
        // The plain click is enough here because esperarCarga waits for a count of 4, which
        // differs from the old one.
        robot.clickOn("#botonRecargarLista");
        esperarCarga(robot, 4);
        assertTrue(ids().contains(5));
    }

    @Test
    void laRecargaCambiaLaListaSoloEnElHiloDeJavaFx(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // Unwraps SortedList, then FilteredList, to reach the backing list. The casts fail if the
        // table's items are built another way.
        ObservableList<?> partes = ((FilteredList<?>) ((SortedList<?>) tabla.getItems()).getSource()).getSource();
        List<Boolean> enHiloFx = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList because change events may arrive from any thread.
        partes.addListener((ListChangeListener<Object>) cambio -> enHiloFx.add(Platform.isFxApplicationThread()));
        recargar(robot, 3);
        // Not empty proves the reload actually changed the list.
        assertFalse(enHiloFx.isEmpty());
        assertFalse(enHiloFx.contains(false));
    }

    @Test
    void unParteSinClienteSeCompletaYSeEncuentra(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // IdCliente 0 points at no client. The row must still be filled from its address.
        DBHelper.modificador("0", "Partes", "IdCliente", "IdParte", 4);
        recargar(robot, 3);
        // Row 0 is still parte 4, since the order is [4, 2, 1].
        assertEquals("Calle Luna 8", tabla.getItems().get(0).getDireccion());
        // The search matches "luna" through the address, not through a client.
        robot.clickOn("#textBusqueda").write("luna");
        assertEquals(List.of(4), ids());
    }

    @Test
    void dobleClicAbreLosDetallesDeEseParte(FxRobot robot) throws Exception {
        esperarCarga(robot, 3);
        // "ML-2002" is parte 2's claim number; double-clicking its cell opens that parte's details
        // window.
        robot.doubleClickOn("ML-2002");
        assertEquals("Mutua Levante", robot.lookup("#textFieldCompania").queryTextInputControl().getText());
    }
}
