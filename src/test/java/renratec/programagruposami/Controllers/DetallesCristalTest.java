package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import renratec.programagruposami.BaseDatosPrueba;
import renratec.programagruposami.Utils.DBHelper;

/** J22 J23 J24: Detalles del cristal 1 (Seguros Norte SN-1001), con sus seis fotos. */
@ExtendWith(ApplicationExtension.class)
class DetallesCristalTest {

    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        // Como DetallesPartesController.verDetallesCristal
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/DetallesCristal.fxml"));
        fxmlLoader.setController(new DetallesCristalController(1, "Seguros Norte", "SN-1001"));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
    }

    private static String foto(FxRobot robot) {
        return robot.lookup("#imageView").queryAs(ImageView.class).getImage().getUrl();
    }

    @Test
    void muestraLosCamposYRecorreLasFotos(FxRobot robot) {
        assertEquals("Climalit", robot.lookup("#materialField").queryAs(TextField.class).getText());
        assertEquals("4/12/4", robot.lookup("#modeloAField").queryAs(TextField.class).getText());
        assertEquals("121.0", robot.lookup("#ofertadaAltoField").queryAs(TextField.class).getText());
        assertEquals("Acceso por escalera", robot.lookup("#observacionesField").queryAs(TextArea.class).getText());
        assertTrue(robot.lookup("#restosCheckBox").queryAs(CheckBox.class).isSelected());
        assertFalse(robot.lookup("#recogidoCheckBox").queryAs(CheckBox.class).isSelected());
        String servidor = "http://" + DBHelper.SERVIDOR + "/stubs/fotos/";
        assertEquals(servidor + "c1-lejos.jpg", foto(robot));
        assertFalse(robot.lookup("#imageView").queryAs(ImageView.class).getImage().isError());

        robot.clickOn("#btnAnterior");
        assertEquals(servidor + "c1-lejos.jpg", foto(robot));
        robot.clickOn("#btnSiguiente").clickOn("#btnSiguiente");
        assertEquals(servidor + "c1-cerca.jpg", foto(robot));
        robot.clickOn("#btnAnterior");
        assertEquals(servidor + "c1-intermedia.jpg", foto(robot));
    }

    /**
     * Elige la ruta en el selector nativo de GTK: Ctrl+L abre su campo de ubicación. El selector
     * tarda en aparecer, así que se repite hasta que existe el archivo que el programa deja.
     */
    private static void elegir(FxRobot robot, Path ruta, Path resultado) throws Exception {
        Robot teclado = new Robot();
        teclado.setAutoDelay(10);
        teclado.mouseMove((int) Screen.getPrimary().getBounds().getWidth() / 2, (int) Screen.getPrimary().getBounds().getHeight() / 2);
        Stage[] otra = new Stage[1];
        for (int intento = 0; intento < 8 && Files.notExists(resultado); intento++) {
            // Sin gestor de ventanas, el foco de X no pasa al selector: una ventana que se abre y
            // se cierra lo deja en la raíz, y el teclado va a la ventana bajo el puntero, el selector.
            robot.sleep(1000).interact(() -> (otra[0] = new Stage()).show()).interact(() -> otra[0].close());
            teclado.keyPress(KeyEvent.VK_CONTROL);
            pulsar(teclado, KeyEvent.VK_L);
            teclado.keyRelease(KeyEvent.VK_CONTROL);
            for (char c : ruta.toString().toCharArray()) {
                pulsar(teclado, KeyEvent.getExtendedKeyCodeForChar(c));
            }
            pulsar(teclado, KeyEvent.VK_ENTER);
            Thread.sleep(1500);
        }
    }

    private static void pulsar(Robot teclado, int tecla) {
        teclado.keyPress(tecla);
        teclado.keyRelease(tecla);
    }

    @Test
    void subirFotoLaCopiaConSufijoYLaRegistra(FxRobot robot) throws Exception {
        Path carpeta = Path.of("GrupoSami/Cristales/Imagenes");
        Files.createDirectories(carpeta);
        Path ocupada = carpeta.resolve("pruebaj23.jpg");
        Path nueva = carpeta.resolve("pruebaj23(1).jpg");
        Path origen = Files.createTempDirectory("j").resolve("pruebaj23.jpg");
        Files.copy(Path.of("stubs/fotos/c2-cerca.jpg"), origen);
        Files.copy(Path.of("stubs/fotos/c1-cerca.jpg"), ocupada);
        try {
            robot.clickOn("#btnSubirFoto").type(KeyCode.ENTER);
            robot.clickOn(".dialog-pane .combo-box").clickOn("Lejos").type(KeyCode.ENTER);
            elegir(robot, origen, nueva);
            assertArrayEquals(Files.readAllBytes(origen), Files.readAllBytes(nueva));
            assertEquals("GrupoSami/Cristales/Imagenes/pruebaj23(1).jpg Lejos", BaseDatosPrueba.valor(
                    "SELECT CONCAT(Ruta, ' ', Categoria) FROM Imagenes WHERE IdCristal = 1 AND IdImagen > 9"));
        } finally {
            Files.deleteIfExists(ocupada);
            Files.deleteIfExists(nueva);
            Files.deleteIfExists(origen);
        }
    }

    @Test
    void descargarFotosLasGuardaEnLaCarpetaElegida(FxRobot robot) throws Exception {
        Path carpeta = Files.createTempDirectory("j24");
        Files.createFile(carpeta.resolve("Seguros Norte SN-1001 Cerca.jpg"));
        // El selector nativo de carpetas bloquea el hilo de JavaFX: desde otro hilo se le da el
        // foco (no hay gestor de ventanas), se sale de "Recientes" (Alt+Inicio), Ctrl+L abre su
        // campo de ubicación y se escribe la carpeta.
        CompletableFuture.runAsync(() -> {
            xdotool("search", "--sync", "--name", "Selecciona la carpeta de destino", "windowfocus", "--sync",
                    "key", "alt+Home", "sleep", "1", "key", "ctrl+l", "sleep", "0.5", "type", "--delay", "20", carpeta + "/");
            xdotool("sleep", "1", "key", "Return");
        });
        robot.clickOn("#botonDescargarFotos");
        Path ultima = carpeta.resolve("Seguros Norte SN-1001 Complementaria.jpg");
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> Files.exists(ultima));
        for (String categoria : new String[]{"Lejos", "Intermedia", "Cerca(1)", "Desperfectos", "Dibujo", "Complementaria"}) {
            assertTrue(Files.size(carpeta.resolve("Seguros Norte SN-1001 " + categoria + ".jpg")) > 0, categoria);
        }
        // Abrir la carpeta después no deja el programa bloqueado.
        assertTrue(WaitForAsyncUtils.asyncFx(() -> true).get(10, TimeUnit.SECONDS));
    }

    private static void xdotool(String... argumentos) {
        try {
            String[] orden = new String[argumentos.length + 1];
            orden[0] = "xdotool";
            System.arraycopy(argumentos, 0, orden, 1, argumentos.length);
            new ProcessBuilder(orden).inheritIO().start().waitFor(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
