/*
 * UI tests for the details of glass 1 (Seguros Norte SN-1001), loaded with the controller built in
 * code and the database reset first. The tests check the fields and the order of photo navigation,
 * then the upload and download flows. In those flows DialogoNativo.contestar is given the native
 * chooser's title, the path to enter and the file the test then waits for, and assertions run only
 * once that file exists.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import renratec.programagruposami.BaseDatosPrueba;
import renratec.programagruposami.DialogoNativo;
import renratec.programagruposami.Utils.DBHelper;

/** Detalles del cristal 1 (Seguros Norte SN-1001), con sus seis fotos. */
@ExtendWith(ApplicationExtension.class)
class DetallesCristalTest {

    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        // Como DetallesPartesController.verDetallesCristal
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/DetallesCristal.fxml"));
        // The constructor takes the glass id plus the company and claim shown with it. The FXML
        // must not name its own controller, or setController conflicts with it.
        fxmlLoader.setController(new DetallesCristalController(1, "Seguros Norte", "SN-1001"));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
    }

    /**
     * URL of the image now shown. It throws if the view holds no image.
     */
    private static String foto(FxRobot robot) {
        return robot.lookup("#imageView").queryAs(ImageView.class).getImage().getUrl();
    }

    @Test
    void muestraLosCamposYRecorreLasFotos(FxRobot robot) {
        assertEquals("Climalit", robot.lookup("#materialField").queryAs(TextField.class).getText());
        assertEquals("4/12/4", robot.lookup("#modeloAField").queryAs(TextField.class).getText());
        // The measurement is shown with a decimal, as a double prints, so 121 reads "121.0".
        assertEquals("121.0", robot.lookup("#ofertadaAltoField").queryAs(TextField.class).getText());
        assertEquals("Acceso por escalera", robot.lookup("#observacionesField").queryAs(TextArea.class).getText());
        assertTrue(robot.lookup("#restosCheckBox").queryAs(CheckBox.class).isSelected());
        assertFalse(robot.lookup("#recogidoCheckBox").queryAs(CheckBox.class).isSelected());
        // Photos are served over HTTP from the database server host under stubs/fotos.
        String servidor = "http://" + DBHelper.SERVIDOR + "/stubs/fotos/";
        assertEquals(servidor + "c1-lejos.jpg", foto(robot));
        assertFalse(robot.lookup("#imageView").queryAs(ImageView.class).getImage().isError());

        // Going back from the first photo stays on it. The order is lejos, intermedia, cerca, so
        // two steps forward reach cerca and one step back returns to intermedia.
        robot.clickOn("#btnAnterior");
        assertEquals(servidor + "c1-lejos.jpg", foto(robot));
        robot.clickOn("#btnSiguiente").clickOn("#btnSiguiente");
        assertEquals(servidor + "c1-cerca.jpg", foto(robot));
        robot.clickOn("#btnAnterior");
        assertEquals(servidor + "c1-intermedia.jpg", foto(robot));
    }

    @Test
    void subirFotoLaCopiaConSufijoYLaRegistra(FxRobot robot) throws Exception {
        // Relative to the working directory, where the upload copies its files.
        Path carpeta = Path.of("GrupoSami/Cristales/Imagenes");
        Files.createDirectories(carpeta);
        // A file with the same name already exists, so the upload must write pruebaj23(1).jpg
        // instead.
        Path ocupada = carpeta.resolve("pruebaj23.jpg");
        Path nueva = carpeta.resolve("pruebaj23(1).jpg");
        Path origen = Files.createTempDirectory("j").resolve("pruebaj23.jpg");
        // The source and the occupied file get different photos, so the byte comparison proves the
        // new file came from the source.
        Files.copy(Path.of("stubs/fotos/c2-cerca.jpg"), origen);
        Files.copy(Path.of("stubs/fotos/c1-cerca.jpg"), ocupada);
        try {
            robot.clickOn("#btnSubirFoto").type(KeyCode.ENTER);
            robot.clickOn(".dialog-pane .combo-box").clickOn("Lejos");
            DialogoNativo.contestar("Selecciona la imagen", origen.toString(), nueva);
            robot.type(KeyCode.ENTER);
            // Waits up to 60 seconds for the copy, then lets pending FX events run before checking
            // the database.
            WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> Files.exists(nueva));
            WaitForAsyncUtils.waitForFxEvents();
            assertArrayEquals(Files.readAllBytes(origen), Files.readAllBytes(nueva));
            // Only the row added by the upload is expected to have IdImagen above 9, and it must
            // store the relative path and the category "Lejos".
            assertEquals("GrupoSami/Cristales/Imagenes/pruebaj23(1).jpg Lejos", BaseDatosPrueba.valor(
                    "SELECT CONCAT(Ruta, ' ', Categoria) FROM Imagenes WHERE IdCristal = 1 AND IdImagen > 9"));
        } finally {
            // Removed even when an assertion fails, so a rerun finds no leftover pruebaj23 files.
            Files.deleteIfExists(ocupada);
            Files.deleteIfExists(nueva);
            Files.deleteIfExists(origen);
        }
    }

    @Test
    void descargarFotosLasGuardaEnLaCarpetaElegida(FxRobot robot) throws Exception {
        Path carpeta = Files.createTempDirectory("j24");
        // An existing empty "Cerca" file forces the download to save that photo as "Cerca(1)". The
        // loop below expects that name.
        Files.createFile(carpeta.resolve("Seguros Norte SN-1001 Cerca.jpg"));
        Path ultima = carpeta.resolve("Seguros Norte SN-1001 Complementaria.jpg");
        DialogoNativo.contestar("Selecciona la carpeta de destino", carpeta + "/", ultima);
        robot.clickOn("#botonDescargarFotos");
        // The Complementaria photo is the one awaited, and after it all six files are checked for
        // non-zero size.
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> Files.exists(ultima));
        for (String categoria : new String[]{"Lejos", "Intermedia", "Cerca(1)", "Desperfectos", "Dibujo", "Complementaria"}) {
            assertTrue(Files.size(carpeta.resolve("Seguros Norte SN-1001 " + categoria + ".jpg")) > 0, categoria);
        }
        // Abrir la carpeta después no deja el programa bloqueado.
        assertTrue(WaitForAsyncUtils.asyncFx(() -> true).get(10, TimeUnit.SECONDS));
    }
}
