package renratec.programagruposami;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Contesta un selector nativo de GTK (guardar, abrir o carpeta) escribiendo una ruta. El selector
 * bloquea el hilo de JavaFX, así que se contesta desde otro hilo con xdotool; sin gestor de
 * ventanas no recibe el foco solo. Se repite hasta que aparece el archivo esperado. Solo se buscan
 * ventanas visibles: el selector ya tiene su título antes de mostrarse, y darle el foco entonces falla.
 */
public class DialogoNativo {

    public static void contestar(String titulo, String ruta, Path esperado) {
        CompletableFuture.runAsync(() -> {
            for (int intento = 0; intento < 15 && Files.notExists(esperado); intento++) {
                // Alt+Inicio sale de "Recientes", Ctrl+L abre el campo de ubicación.
                xdotool("sleep", "1", "search", "--onlyvisible", "--name", titulo, "windowfocus", "sleep", "0.5", "key", "alt+Home",
                        "sleep", "0.5", "key", "ctrl+l", "sleep", "0.5", "key", "ctrl+a", "type", "--delay", "20", ruta);
                xdotool("sleep", "1", "search", "--onlyvisible", "--name", titulo, "windowfocus", "sleep", "0.3", "key", "Return", "sleep", "1");
            }
            // Sin el archivo, se cancela: la prueba falla en vez de quedarse esperando al selector.
            if (Files.notExists(esperado)) {
                xdotool("search", "--onlyvisible", "--name", titulo, "windowfocus", "sleep", "0.3", "key", "Escape");
            }
        });
    }

    /** Cierra el selector sin elegir nada, como su botón Cancelar: espera a que se vea y repite mientras siga abierto. */
    public static void cancelar(String titulo) {
        CompletableFuture.runAsync(() -> {
            xdotool("search", "--sync", "--onlyvisible", "--name", titulo);
            for (int intento = 0; intento < 15 && xdotool("search", "--onlyvisible", "--name", titulo); intento++) {
                xdotool("sleep", "1", "search", "--onlyvisible", "--name", titulo, "windowfocus", "sleep", "0.5", "key", "Escape");
            }
        });
    }

    /** true si xdotool acabó bien (por ejemplo, si search encontró la ventana). */
    private static boolean xdotool(String... argumentos) {
        try {
            String[] orden = new String[argumentos.length + 1];
            orden[0] = "xdotool";
            System.arraycopy(argumentos, 0, orden, 1, argumentos.length);
            Process proceso = new ProcessBuilder(orden).inheritIO().start();
            if (!proceso.waitFor(30, TimeUnit.SECONDS)) {
                proceso.destroy();
                return false;
            }
            return proceso.exitValue() == 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
