package renratec.programagruposami;

import java.io.IOException;
import java.util.Objects;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Entry point of the main window (Principal.fxml). Like loaderApp, it is a plain class so that
 * JavaFX starts from the class path.
 */
public class loaderPrincipal {

    public static void main(String[] args) {
        Platform.startup(() -> {
            try {
                Stage stage = new Stage();
                stage.setTitle("Cristalerías Modelo");
                stage.setScene(new Scene(FXMLLoader.load(Objects.requireNonNull(loaderPrincipal.class.getClassLoader().getResource("Principal.fxml")))));
                stage.show();
            } catch (IOException e) {
                e.printStackTrace();
                Platform.exit();
            }
        });
    }

}
