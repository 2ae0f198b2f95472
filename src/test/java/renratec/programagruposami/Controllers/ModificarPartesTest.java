/*
 * Loads ModificarPartes.fxml into the test stage and fills it for parte 1 through the controller's
 * ObtenerId. The tests edit fields, press #botonModificar, and check the changed Clientes,
 * Direcciones and Partes rows. They also check that a field left untouched keeps a value changed
 * in the database while the form was open, and that the stage closes after saving.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import renratec.programagruposami.BaseDatosPrueba;
import renratec.programagruposami.Utils.DBHelper;

/** ModificarPartes, cargado por quien lo llama y rellenado con ObtenerId. */
@ExtendWith(ApplicationExtension.class)
class ModificarPartesTest {

    /**
     * Kept so the tests can check that saving closes the window.
     */
    private Stage stage;
    /**
     * Kept so a test can refill the form after changing the database.
     */
    private ModificarPartesController controlador;

    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        FXMLLoader fxmlLoader = new FXMLLoader(ModificarPartesController.class.getClassLoader().getResource("ModificarPartes.fxml"));
        stage.setScene(new Scene(fxmlLoader.load()));
        controlador = fxmlLoader.getController();
        // Called before show, so the fields are already filled when the tests start.
        controlador.ObtenerId(1);
        stage.show();
        this.stage = stage;
    }

    @Test
    void escribeSoloLosCamposCambiados(FxRobot robot) throws Exception {
        assertEquals("Calle Mayor 5", robot.lookup("#textFieldDireccion").queryAs(TextField.class).getText());
        assertEquals("Martínez Pérez", robot.lookup("#textFieldApellidos").queryAs(TextField.class).getText());
        // A double-click selects the current one-word text ("Ana", "Madrid"), so write replaces
        // it.
        robot.doubleClickOn("#textFieldNombre").write("Ana María");
        robot.doubleClickOn("#textFieldPoblacion").write("Alcalá");
        // Cambiado en la base con el formulario abierto: un campo sin tocar no lo pisa.
        DBHelper.modificador("SN-1001-B", "Partes", "Siniestro", "IdParte", 1);

        // The database changes made just before this click must survive for fields that were not
        // edited.
        robot.clickOn("#botonModificar");

        assertEquals("Ana María", BaseDatosPrueba.valor("SELECT Nombre FROM Clientes WHERE IdCliente = 1"));
        assertEquals("Alcalá", BaseDatosPrueba.valor("SELECT Poblacion FROM Direcciones WHERE IdDireccion = 1"));
        // Siniestro was not edited, so the value written directly to the database stays.
        assertEquals("SN-1001-B", BaseDatosPrueba.valor("SELECT Siniestro FROM Partes WHERE IdParte = 1"));
        assertFalse(stage.isShowing());
    }

    @Test
    void unClienteSinRazonSocialSeGuardaEntero(FxRobot robot) throws Exception {
        // RazonSocial is set to NULL before refilling, to check the null is kept rather than
        // turned into text.
        DBHelper.modificador(null, "Clientes", "RazonSocial", "IdCliente", 1);
        // ObtenerId updates controls, so it runs on the JavaFX thread. Its checked exception is
        // wrapped because the lambda cannot throw it.
        robot.interact(() -> {
            try {
                controlador.ObtenerId(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        robot.doubleClickOn("#textFieldNombre").write("Ana María");
        robot.doubleClickOn("#textFieldPoblacion").write("Alcalá");
        robot.clickOn("#botonModificar");

        assertEquals("Alcalá", BaseDatosPrueba.valor("SELECT Poblacion FROM Direcciones WHERE IdDireccion = 1"));
        // The saved row must still hold NULL, not an empty or "null" string.
        assertEquals(null, BaseDatosPrueba.valor("SELECT RazonSocial FROM Clientes WHERE IdCliente = 1"));
        assertFalse(stage.isShowing());
    }
}
