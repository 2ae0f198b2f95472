/*
 * Resets the sample data once for the class and loads Principal.fxml. It checks the connection
 * label, then opens each item of the Partes menu in turn. Each item must leave exactly one child
 * in #panelMutable, and that child must contain the item's own control.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Objects;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

/**
 * La ventana Principal muestra la conexion y cada opcion del menu pone su pantalla en el panel.
 */
@ExtendWith(ApplicationExtension.class)
class PrincipalTest {

    /**
     * Static, so it runs once before all tests in the class.
     */
    @BeforeAll
    static void datos() throws Exception {
        BaseDatosPrueba.reiniciar();
    }

    private static Parent cargar() throws Exception {
        // requireNonNull fails with a NullPointerException right here if the FXML resource is not
        // found.
        return FXMLLoader.load(Objects.requireNonNull(loaderPrincipal.class.getClassLoader().getResource("Principal.fxml")));
    }

    @Start
    void start(Stage stage) throws Exception {
        stage.setScene(new Scene(cargar()));
        stage.show();
    }

    @Test
    void cadaMenuPoneSuPantallaEnElPanel(FxRobot robot) {
        assertEquals("Con Conexion", robot.lookup("#textControl").queryAs(Label.class).getText());
        Pane panel = robot.lookup("#panelMutable").queryAs(Pane.class);

        // Pairs of menu text and the id of a control expected in that screen.
        String[][] menus = {{"Nuevo Parte", "#gridPane"}, {"Asignar Parte", "#tablaAsignacion"}, {"Listado Partes", "#tablax"}};
        for (String[] menu : menus) {
            robot.clickOn("Partes").clickOn(menu[0]);
            WaitForAsyncUtils.waitForFxEvents();
            // Exactly one child, so each choice replaces the previous screen instead of adding to
            // it.
            assertEquals(1, panel.getChildren().size());
            // The lookup runs inside the new child, and the item name is the failure message.
            assertNotNull(panel.getChildren().get(0).lookup(menu[1]), menu[0]);
        }
    }
}
