/*
 * Controls the main window: on startup it shows in a label whether a database connection can be
 * obtained, and it wires three menu items that each replace the content of panelMutable with a
 * screen loaded from an FXML resource on the classpath.
 */
package renratec.programagruposami.Controllers;

import java.io.IOException;
import java.sql.Connection;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import renratec.programagruposami.Utils.DBHelper;

public class PrincipalController {

    @FXML
    public AnchorPane anchorPane;
    @FXML
    public Pane panelMutable;
    @FXML
    public Label textControl;
    @FXML
    public MenuBar menuBar;
    @FXML
    public MenuItem menuNuevoParte;
    @FXML
    public MenuItem menuAsignarParte;
    @FXML
    public MenuItem menuListadoPartes;

    public void initialize() {

        //Control conexion
        try {
            // The connection is requested only to set the status label text.
            Connection connection = DBHelper.getConnection();

            if (connection != null) {
                textControl.setText("Con Conexion");
            } else {
                textControl.setText("Sin CONEXION");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Carga la pantalla de Nuevo Parte
        menuNuevoParte.setOnAction(event -> {
            try {
                // Clearing first leaves exactly one screen in the panel.
                panelMutable.getChildren().clear();
                // Each selection loads the FXML again, building a new controller whose initialize
                // runs again; requireNonNull turns a missing resource into a NullPointerException,
                // which the IOException catch does not handle.
                panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(NuevoParteController.class.getClassLoader().getResource("NuevoParte.fxml"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        //Carga la pantalla de Asignar Parte
        menuAsignarParte.setOnAction(event -> {
            try {
                panelMutable.getChildren().clear();
                // Loading this screen afresh re-reads every parte from the database through its
                // controller's initialize.
                panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(ListadoAsignacionController.class.getClassLoader().getResource("ListaAsignacion.fxml"))));
            } catch (IOException e) {

                e.printStackTrace();
            }
        });
        //Carga la pantalla del listado General
        menuListadoPartes.setOnAction(event -> {
            try {
                panelMutable.getChildren().clear();
                panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(ListadoGeneralController.class.getClassLoader().getResource("listadoGeneral.fxml"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
