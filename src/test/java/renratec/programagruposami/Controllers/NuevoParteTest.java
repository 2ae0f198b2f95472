/*
 * Opens NuevoParte.fxml on freshly reset sample data and fills its fields by setting text on the
 * JavaFX thread. It then presses #botonOtroParte and reads the message of the Swing JOptionPane
 * the controller shows. The tests check what lands in Partes, Clientes, Direcciones, Contactos,
 * Encargos, Asignaciones and Estados. They cover a full save, reuse or creation of an address,
 * rollback when a later insert fails, rejection of a repeated company and claim pair, and closing
 * with Escape. guardar starts its dialog watcher before the click, so the watcher is already
 * polling when the dialog appears.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import renratec.programagruposami.BaseDatosPrueba;

/**
 * Ventana Nuevo parte, cargada como la abre el botón del listado general.
 */
@ExtendWith(ApplicationExtension.class)
class NuevoParteTest {

    /**
     * Kept so escapeCierraLaVentana can check the window closed.
     */
    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        FXMLLoader fxmlLoader = new FXMLLoader(NuevoParteController.class.getClassLoader().getResource("NuevoParte.fxml"));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
        this.stage = stage;
    }

    /**
     * Arguments are id and text pairs. An odd count fails with an index out of bounds at i + 1.
     * setText inside interact runs on the JavaFX thread instead of typing key by key.
     */
    private void escribir(FxRobot robot, String... idsYTextos) {
        for (int i = 0; i < idsYTextos.length; i += 2) {
            String id = idsYTextos[i];
            String texto = idsYTextos[i + 1];
            robot.interact(() -> robot.lookup("#" + id).queryTextInputControl().setText(texto));
        }
    }

    /**
     * Pulsa el botón y, desde otro hilo, cierra el JOptionPane con que el controlador responde;
     * devuelve su mensaje.
     */
    private String guardar(FxRobot robot) throws Exception {
        // Polls every 100 ms, up to 300 times (about 30 seconds), and returns null if no dialog
        // shows.
        CompletableFuture<String> mensaje = CompletableFuture.supplyAsync(() -> {
            for (int intento = 0; intento < 300; intento++) {
                for (Window ventana : Window.getWindows()) {
                    // Takes the first visible JDialog. Its content pane's first component is cast
                    // to JOptionPane, and the cast fails for any other layout.
                    if (ventana instanceof JDialog dialogo && dialogo.isShowing()) {
                        // String.valueOf turns whatever message object the pane holds into text.
                        String texto = String.valueOf(((JOptionPane) dialogo.getContentPane().getComponent(0)).getMessage());
                        // Disposing the dialog closes it so the controller can carry on.
                        dialogo.dispose();
                        return texto;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt stops the polling, and the result is null.
                    break;
                }
            }
            return null;
        });
        robot.clickOn("#botonOtroParte");
        // 40 seconds is longer than the roughly 30 seconds of polling, so a missing dialog
        // normally yields null instead of a timeout.
        return mensaje.get(40, TimeUnit.SECONDS);
    }

    @Test
    void guardaElParteConClienteDireccionTelefonosEncargosTrabajadorYEstado(FxRobot robot) throws Exception {
        escribir(robot, "textFieldCompania", "Generali", "textFieldSiniestro", "G-77", "textFieldNombre", "Rosa",
                "textFieldApellidos", "Gil", "textFieldDireccion", "Calle Nueva 1", "textFieldPoblacion", "Ronda",
                "textFieldCP", "29400", "textFieldTelefono1", "600000001", "textFieldTelefono2", "600000002",
                "textAreaComentario", "Urgente", "textFieldDescripcion1", "Ventana");
        // Filling the first description is expected to reveal the second field.
        assertTrue(robot.lookup("#textFieldDescripcion2").query().isVisible());
        escribir(robot, "textFieldDescripcion2", "Puerta");
        // Selections change controls, so they run on the JavaFX thread.
        robot.interact(() -> {
            robot.lookup("#choiceBoxEstado").queryAs(ChoiceBox.class).getSelectionModel().select("Medir");
            robot.lookup("#choiceBoxAsignacion").queryAs(ChoiceBox.class).getSelectionModel().select("mgarcia");
        });

        assertEquals("El parte se ha guardado correctamente.", guardar(robot));
        // Subquery that finds the new parte by its company and claim number, reused in the queries
        // below.
        String parte = "(SELECT IdParte FROM Partes WHERE Compania = 'Generali' AND Siniestro = 'G-77')";
        // CONCAT_WS joins with '|' and skips NULLs, so a missing value shifts the fields rather
        // than leaving an empty slot. The "1" is the comparison d.IdCliente = c.IdCliente being
        // true, meaning the address belongs to the new client.
        assertEquals("Rosa|Gil|Calle Nueva 1|Ronda|29400|1|mgarcia|Medir|Urgente", BaseDatosPrueba.valor(
                "SELECT CONCAT_WS('|', c.Nombre, c.Apellidos, d.Direccion, d.Poblacion, d.CodigoPostal, d.IdCliente = c.IdCliente, "
                + "t.Usuario, e.Estado, p.Comentario) FROM Partes p LEFT JOIN Clientes c ON c.IdCliente = p.IdCliente "
                + "LEFT JOIN Direcciones d ON d.IdDireccion = p.IdDireccion LEFT JOIN Asignaciones a ON a.IdAsignacion = p.IdAsignacion "
                + "LEFT JOIN Trabajadores t ON t.IdTrabajador = a.IdTrabajador LEFT JOIN Estados e ON e.IdEstado = p.IdEstado "
                + "WHERE p.IdParte = " + parte));
        // Both phones for the new client, in insertion order by IdContacto.
        assertEquals("600000001,600000002", BaseDatosPrueba.valor("SELECT GROUP_CONCAT(Valor ORDER BY IdContacto) FROM Contactos "
                + "WHERE IdCliente = (SELECT IdCliente FROM Partes WHERE IdParte = " + parte + ")"));
        assertEquals("Ventana,Puerta", BaseDatosPrueba.valor("SELECT GROUP_CONCAT(Descripcion ORDER BY IdEncargo) FROM Encargos WHERE IdParte = " + parte));
        // After a successful save, the claim field is cleared for the next parte.
        assertEquals("", robot.lookup("#textFieldSiniestro").queryTextInputControl().getText());
    }

    @Test
    void reutilizaUnaDireccionQueYaExiste(FxRobot robot) throws Exception {
        // Same street, town and postcode as parte 1's address, so no new address should be
        // created.
        escribir(robot, "textFieldCompania", "Generali", "textFieldSiniestro", "G-78", "textFieldNombre", "Ana",
                "textFieldDireccion", "Calle Mayor 5", "textFieldPoblacion", "Madrid", "textFieldCP", "28001");
        guardar(robot);
        assertEquals("1", BaseDatosPrueba.valor("SELECT IdDireccion FROM Partes WHERE Siniestro = 'G-78'"));
        // The address count stays at the sample data's 5, the same figure seen in
        // rechazaUnaCompaniaYSiniestroRepetidosSinEscribirNada.
        assertEquals("5", BaseDatosPrueba.valor("SELECT COUNT(*) FROM Direcciones"));
    }

    @Test
    void unaDireccionConOtroCodigoPostalEsLaNueva(FxRobot robot) throws Exception {
        // Same street and town as parte 1 but another postcode, so a new address is expected.
        escribir(robot, "textFieldCompania", "Generali", "textFieldSiniestro", "G-79", "textFieldNombre", "Eva",
                "textFieldDireccion", "Calle Mayor 5", "textFieldPoblacion", "Madrid", "textFieldCP", "28005");
        guardar(robot);
        assertEquals("28005", BaseDatosPrueba.valor("SELECT d.CodigoPostal FROM Partes p JOIN Direcciones d "
                + "ON d.IdDireccion = p.IdDireccion WHERE p.Siniestro = 'G-79'"));
    }

    @Test
    void unErrorAMitadNoDejaElParteAMedias(FxRobot robot) throws Exception {
        // Contactos.Valor admite 150 caracteres: el teléfono con notas largas falla tras crear el parte.
        escribir(robot, "textFieldCompania", "Generali", "textFieldSiniestro", "G-80", "textFieldNombre", "Luis",
                "textFieldTelefono1", "600000003 - " + "llamar solo por las tardes, ".repeat(6));
        // The phone text is 12 + 6 × 28 = 180 characters, over the 150 allowed.
        assertTrue(guardar(robot).startsWith("Error al guardar el parte"));
        // No parte row may remain after the failure.
        assertEquals("0", BaseDatosPrueba.valor("SELECT COUNT(*) FROM Partes WHERE Siniestro = 'G-80'"));
        // Saving again with a short phone must succeed. It would be rejected as a repeat if the
        // failed attempt had left its parte behind.
        escribir(robot, "textFieldTelefono1", "600000003");
        assertEquals("El parte se ha guardado correctamente.", guardar(robot));
    }

    @Test
    void rechazaUnaCompaniaYSiniestroRepetidosSinEscribirNada(FxRobot robot) throws Exception {
        // SN-1001 from "Seguros Norte" is parte 1's existing pair.
        escribir(robot, "textFieldCompania", "Seguros Norte", "textFieldSiniestro", "SN-1001", "textFieldNombre", "Otro");
        assertTrue(guardar(robot).contains("ya está guardado"));
        // Partes, Clientes and Direcciones keep the sample counts 4, 4 and 5, so nothing was
        // written.
        assertEquals("4|4|5", BaseDatosPrueba.valor("SELECT CONCAT_WS('|', (SELECT COUNT(*) FROM Partes), "
                + "(SELECT COUNT(*) FROM Clientes), (SELECT COUNT(*) FROM Direcciones))"));
        // The form keeps what was typed after the rejection.
        assertEquals("SN-1001", robot.lookup("#textFieldSiniestro").queryTextInputControl().getText());
    }

    @Test
    void escapeCierraLaVentana(FxRobot robot) {
        // Escape pressed while a field has focus must close the stage.
        robot.clickOn("#textFieldNombre").type(KeyCode.ESCAPE);
        assertFalse(stage.isShowing());
    }
}
