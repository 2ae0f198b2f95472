/*
 * UI tests for the window of glass items that have no job, loaded from VentanaSinPartes.fxml. The
 * database is reset before each test, and two pending rows are expected: "Mutua Levante ML-2002"
 * (pending row 1, glass 3) and "Seguros Norte SN-4004" (pending row 2, glass 4). Each test opens a
 * row's context menu, acts, then checks the tables through BaseDatosPrueba.valor. Swing notices
 * need cerrarAviso started before the click that raises them, and texto read afterwards.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import renratec.programagruposami.BaseDatosPrueba;

/** Cristales sin parte, con su menú contextual. */
@ExtendWith(ApplicationExtension.class)
class CristalesSinPartesTest {

    /**
     * Set in start and read by the tests for row count and selection, and by texto to reach the
     * window.
     */
    private TableView<?> tabla;

    @Start
    void start(Stage stage) throws Exception {
        // TestFX runs this method before every test, so each test starts from the same sample
        // data.
        BaseDatosPrueba.reiniciar();
        // Como ListadoGeneralController.PendienteParte
        FXMLLoader fxmlLoader = new FXMLLoader(CristalesSinPartesController.class.getClassLoader().getResource("VentanaSinPartes.fxml"));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
        tabla = (TableView<?>) stage.getScene().lookup("#tablaSinPartes");
    }

    /**
     * Both arguments are looked up by visible text. The option labels carry surrounding spaces
     * because that is how the menu items read.
     */
    private void menu(FxRobot robot, String fila, String opcion) {
        robot.rightClickOn(fila);
        robot.clickOn(opcion);
    }

    /**
     * El aviso de Swing (JOptionPane) bloquea el hilo de JavaFX, y el robot espera a ese hilo: un
     * hilo aparte lo espera, lo cierra y entrega su texto.
     */
    private static CompletableFuture<String> cerrarAviso() {
        // Polls up to 150 times, 100 ms apart, for about 15 seconds in total. If no dialog ever
        // shows, the future completes with null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                for (int i = 0; i < 150; i++) {
                    for (Window window : Window.getWindows()) {
                        // The first visible JDialog found is taken as the notice.
                        if (window instanceof JDialog && window.isShowing()) {
                            AtomicReference<String> texto = new AtomicReference<>();
                            // Swing components are touched only on the Swing event thread. Setting
                            // the value makes the pane close its dialog and release the blocked
                            // caller.
                            SwingUtilities.invokeAndWait(() -> {
                                JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                                texto.set(String.valueOf(pane.getMessage()));
                                pane.setValue(JOptionPane.OK_OPTION);
                            });
                            return texto.get();
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // Wrapping makes the future complete exceptionally, and texto's get rethrows that
                // as an ExecutionException.
                throw new RuntimeException(e);
            }
            return null;
        });
    }

    /**
     * Texto del aviso. Al cerrarse, el foco de X queda suelto (Xvfb no tiene gestor de ventanas) y
     * el siguiente menú se cerraría solo: un clic y volver a mostrar la ventana se lo devuelven.
     */
    private String texto(FxRobot robot, CompletableFuture<String> aviso) throws Exception {
        // Waits at most 20 seconds. A null text here makes the caller's assertEquals fail.
        String texto = aviso.get(20, TimeUnit.SECONDS);
        robot.clickOn("#SinPartesLabel").interact(() -> {
            Stage stage = (Stage) tabla.getScene().getWindow();
            stage.hide();
            stage.show();
        });
        return texto;
    }

    @Test
    void comentarioSeGuarda(FxRobot robot) throws Exception {
        // The editor is expected to open holding the stored comment "Llamar al cliente".
        menu(robot, "Mutua Levante ML-2002", " Comentario ");
        TextField editor = robot.lookup(".dialog-pane .text-field").queryAs(TextField.class);
        assertEquals("Llamar al cliente", editor.getText());
        robot.interact(editor::clear);
        robot.clickOn(editor).write("Cliente avisado").type(KeyCode.ENTER);

        assertEquals("Cliente avisado", BaseDatosPrueba.valor("SELECT Comentario FROM PendientesPartes WHERE IdPendiente = 1"));
        // A lookup by text throws if the table no longer shows the new comment.
        robot.lookup("Cliente avisado").query();
    }

    @Test
    void verCristalMuestraElCristalDeLaFila(FxRobot robot) {
        menu(robot, "Seguros Norte SN-4004", " Ver Cristal ");
        assertEquals("Mampara", robot.lookup("#tipoField").queryAs(TextField.class).getText());
        assertEquals("Baño", robot.lookup("#posicionField").queryAs(TextField.class).getText());
    }

    @Test
    void asignarloAUnParte(FxRobot robot) throws Exception {
        menu(robot, "Mutua Levante ML-2002", " Asignarlo a un Parte ");
        // Found before anything is typed, so it can be cleared and retyped later.
        TextField siniestro = campo(robot, "Siniestro");
        robot.clickOn(campo(robot, "Compañía")).write("Seguros Norte");
        robot.clickOn(siniestro).write("SN-9999");
        robot.clickOn("Enviar");
        // Seguros Norte paired with SN-9999 matches no job, so the error label shows and no
        // Encargos row is created for glass 3.
        assertTrue(robot.lookup(" Compañía y Siniestro erróneos ").query().isVisible());
        assertEquals("0", BaseDatosPrueba.valor("SELECT COUNT(*) FROM Encargos WHERE IdCristal = 3"));

        robot.interact(siniestro::clear);
        robot.clickOn(siniestro).write("SN-1001");
        // Started before the click because the notice blocks the FX thread, and the robot's click
        // waits on that thread.
        CompletableFuture<String> aviso = cerrarAviso();
        robot.clickOn("Enviar");
        assertEquals("Parte cambiado Correctamente.", texto(robot, aviso));

        // Assigning to SN-1001 (job 1) adds a "Medido" state with id 6. The new Encargos row
        // points at that state, glass 3 moves to job 1, pending row 1 goes away and the table
        // drops to one row.
        String idEstado = BaseDatosPrueba.valor("SELECT MAX(IdEstado) FROM Estados WHERE IdParte = 1 AND Estado = 'Medido'");
        assertEquals("6", idEstado);
        assertEquals("1 6 Falta el parte de la compañía", BaseDatosPrueba.valor(
                "SELECT CONCAT(IdParte, ' ', IdEstado, ' ', Descripcion) FROM Encargos WHERE IdCristal = 3"));
        assertEquals("1", BaseDatosPrueba.valor("SELECT IdParte FROM Cristales WHERE IdCristal = 3"));
        assertEquals("0", BaseDatosPrueba.valor("SELECT COUNT(*) FROM PendientesPartes WHERE IdPendiente = 1"));
        assertEquals(1, tabla.getItems().size());
    }

    @Test
    void asignaElCristalElegidoAunqueDespuesSeElijaOtraFila(FxRobot robot) throws Exception {
        menu(robot, "Mutua Levante ML-2002", " Asignarlo a un Parte ");
        robot.clickOn(campo(robot, "Compañía")).write("Seguros Norte");
        robot.clickOn(campo(robot, "Siniestro")).write("SN-1001");
        // El formulario no es modal: se puede elegir otra fila antes de enviar.
        robot.interact(() -> tabla.getSelectionModel().select(1));
        CompletableFuture<String> aviso = cerrarAviso();
        robot.clickOn("Enviar");
        texto(robot, aviso);
        assertEquals("1", BaseDatosPrueba.valor("SELECT IdParte FROM Cristales WHERE IdCristal = 3"));
        assertEquals("4 0", BaseDatosPrueba.valor("SELECT CONCAT(c.IdParte, ' ', (SELECT COUNT(*) FROM Encargos WHERE IdCristal = 4)) FROM Cristales c WHERE c.IdCristal = 4"));
        assertEquals("2", BaseDatosPrueba.valor("SELECT IdPendiente FROM PendientesPartes"));
    }

    @Test
    void recargarLaListaNoDejaConexionesAbiertas(FxRobot robot) throws Exception {
        // Each load runs the controller and its queries again. The count of db_user connections
        // must not grow over five loads.
        int antes = BaseDatosPrueba.conexiones();
        for (int i = 0; i < 5; i++) {
            robot.interact(() -> {
                try {
                    new FXMLLoader(CristalesSinPartesController.class.getClassLoader().getResource("VentanaSinPartes.fxml")).load();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        assertTrue(BaseDatosPrueba.conexiones() <= antes);
    }

    @Test
    void eliminarQuitaLaFila(FxRobot robot) throws Exception {
        menu(robot, "Seguros Norte SN-4004", " Eliminar ");
        CompletableFuture<String> aviso = cerrarAviso();
        // ENTER answers the confirmation, and only then does the notice appear.
        robot.type(KeyCode.ENTER);
        assertEquals("Eliminado Correctamente", texto(robot, aviso));
        assertEquals("0", BaseDatosPrueba.valor("SELECT COUNT(*) FROM PendientesPartes WHERE IdPendiente = 2"));
        assertEquals(1, tabla.getItems().size());
    }

    /**
     * Returns the first TextField whose prompt text equals the argument. query throws if none
     * matches.
     */
    private static TextField campo(FxRobot robot, String aviso) {
        return robot.lookup((Node n) -> n instanceof TextField && aviso.equals(((TextField) n).getPromptText())).query();
    }
}
