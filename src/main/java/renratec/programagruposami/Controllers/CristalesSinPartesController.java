/*
 * Shows the rows of PendientesPartes, joined with their Cristales and Partes, in a table and lets
 * staff act on a row through a right-click menu. Lista reloads the shared observableList from the
 * database and is called again after each change, so the table reflects what was just written. The
 * menu actions work on the selected row: one edits its comment, one opens the glass details
 * window, one moves the glass to a Parte found by Compañía and Siniestro, and one deletes the
 * pending row. Each action gets its own connection from DBHelper.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import renratec.programagruposami.Models.PendientesPartes;
import renratec.programagruposami.Utils.DBHelper;

public class CristalesSinPartesController  {

    @FXML
    private TableView<PendientesPartes>
            tablaSinPartes;
    @FXML
    private TableColumn<PendientesPartes, String>
            columnaSinParteRelacion,
            columnaSinParteMotivo,
            columnaSinParteComentario;
    @FXML
    private Label SinPartesLabel;

//  OBSERVABLELIST
    ObservableList<PendientesPartes> observableList = FXCollections.observableArrayList();

    /**
     * Called by the FXML loader once the annotated fields are injected; it fills the table first,
     * then builds one context menu that every row shares.
     */
    public void initialize() {
        Lista();

//      MENUCONTEXTUAL
        ContextMenu contextMenu = new ContextMenu();

        MenuItem comentario = new MenuItem(" Comentario "),
                verCristal = new MenuItem(" Ver Cristal "),
                moverlo = new MenuItem(" Asignarlo a un Parte "),
                eliminar = new MenuItem(" Eliminar ");

        contextMenu.getItems().addAll(comentario, verCristal, moverlo, eliminar);

//      BOTONES  CONTEXTMENU

        comentario.setOnAction(event -> {
            CambiarComentario();
        });

        verCristal.setOnAction(event -> {
            VerCristal();
        });

        moverlo.setOnAction(event -> {
            Moverlo();
        });

        eliminar.setOnAction(event -> {
            Eliminar();
        });

//      TABLA PERMITE CONTEXTO
        tablaSinPartes.setRowFactory(table -> {
            // Each row the table creates gets its own mouse handler, but all rows show the same
            // menu instance.
            TableRow<PendientesPartes> tableRow = new TableRow<>();
            tableRow.setOnMousePressed(event -> {
                // A single right-click on a filled row opens the menu at the pointer; a left
                // click, or a right click on an empty filler row, hides it, so the menu only
                // appears with a real row under the pointer.
                if (event.isSecondaryButtonDown() && event.getClickCount() == 1 && !(tableRow.isEmpty())) {
                    contextMenu.show(tablaSinPartes, event.getScreenX(), event.getScreenY());
                } else if (event.isPrimaryButtonDown() && event.getClickCount() == 1) {
                    contextMenu.hide();
                } else if (event.isSecondaryButtonDown() && event.getClickCount() == 1 && tableRow.isEmpty()) {
                    contextMenu.hide();
                }
            });
            return tableRow;
        });
    }

    /**
     * Opens a text dialog prefilled with the current comment; if the user confirms, the new text
     * is written to that IdPendiente and the table is reloaded. Cancelling leaves the database
     * untouched because the Optional is empty.
     */
    private void CambiarComentario() {
        int IdPendiente = tablaSinPartes.getSelectionModel().getSelectedItem().getIdPendiente();
        TextInputDialog textInputDialog = new TextInputDialog(tablaSinPartes.getSelectionModel().getSelectedItem().getComentario());
        Optional<String> optionalS = textInputDialog.showAndWait();
        optionalS.ifPresent(s -> {
            try {
                Connection connection = DBHelper.getConnection();
                if (connection != null) {
                    String queryComentario = "UPDATE PendientesPartes SET Comentario = ? WHERE IdPendiente = " + IdPendiente + " ";
                    PreparedStatement psComentario = connection.prepareStatement(queryComentario);
                    // After confirmation getResult holds the same text as s.
                    psComentario.setString(1, textInputDialog.getResult());
                    psComentario.executeUpdate();
                    Lista();
                }
                connection.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads DetallesCristal.fxml with a controller built from the selected row's glass id,
     * Compañía and Siniestro, and shows it in a separate window; setController has to come before
     * load, since load is where the controller gets attached.
     */
    private void VerCristal(){
        try {
            PendientesPartes pendiente = tablaSinPartes.getSelectionModel().getSelectedItem();
            FXMLLoader fxmlLoader = new FXMLLoader(DetallesPartesController.class.getClassLoader().getResource("DetallesCristal.fxml"));
            fxmlLoader.setController(new DetallesCristalController(pendiente.getIdCristal(), pendiente.getCompania(), pendiente.getSiniestro()));
            Parent parent = fxmlLoader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(parent));
            stage.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a small form in a new window for moving the selected glass to another Parte; the
     * database work happens only when Enviar is pressed.
     */
    private void Moverlo() {
        // The row chosen when the form opens; the form is not modal, so the table selection may
        // change before Enviar is pressed.
        PendientesPartes seleccionado = tablaSinPartes.getSelectionModel().getSelectedItem();
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(0, 10, 0, 10));
        gridPane.setAlignment(Pos.CENTER);

        Stage stage = new Stage();
        Scene scene = new Scene(gridPane, 300, 275);
        stage.setScene(scene);
        stage.setTitle(" Asignar el cristal a un Parte ");

        TextField tfcompania = new TextField(),
                tfsiniestro = new TextField();

        tfcompania.setPromptText("Compañía");
        tfsiniestro.setPromptText("Siniestro");

        gridPane.add(new Label("Compañía:"), 0, 0);
        gridPane.add(tfcompania, 1, 0);

        gridPane.add(new Label("Siniestro:"), 0, 1);
        gridPane.add(tfsiniestro, 1, 1);

        // Shown after a lookup finds no Parte for the typed pair, and hidden again on the next
        // successful lookup.
        Label errorCompaniaSiniestro = new Label(" Compañía y Siniestro erróneos ");
        errorCompaniaSiniestro.setVisible(false); //POR DEFECTO ESTE LABEL SERA INVISIBLE
        errorCompaniaSiniestro.setStyle("-fx-background-color : #ffaadd");

        gridPane.add(errorCompaniaSiniestro, 1, 2);

        Button botonEnviar = new Button("Enviar");
        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_RIGHT);
        hbBtn.getChildren().add(botonEnviar);
        gridPane.add(hbBtn, 1, 4);
        stage.show();

        // Each press opens a fresh connection, so the user can correct a wrong Compañía or
        // Siniestro and press again without reopening the form.
        botonEnviar.setOnAction(event -> {
            Connection connection = DBHelper.getConnection();
            if (connection != null) {
                try {
                    // All the writes below are kept or undone together.
                    connection.setAutoCommit(false);
                    PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes WHERE Compania = ? AND Siniestro = ? ");
                    preparedStatement.setString(1, tfcompania.getText());
                    preparedStatement.setString(2, tfsiniestro.getText());
                    ResultSet resultSet = preparedStatement.executeQuery();

                    // Only the first matching Parte is used; if several share the same Compañía
                    // and Siniestro, the others are ignored.
                    if (resultSet.next()) {
                        errorCompaniaSiniestro.setVisible(false);
//---------------------   CADA VEZ QUE SE ASIGNE ESTE CRISTAL, CREAR AL PARTE DESTINO UN NUEVO ENCARGO.
                        int nuevoIdParte = resultSet.getInt("IdParte");
                        //---------------- CREACIÓN Y OBTENCIÓN DE IDESTADO PARA EL NUEVO REGISTRO DE NUEVOESTADO POR SIN (ASIGNACIONES)

                        PreparedStatement psEstado = connection.prepareStatement("INSERT INTO Estados (IdParte,Estado) VALUES (?,?)");
                        // First write of the move: a new Medido state is recorded for the target
                        // Parte.
                        psEstado.setInt(1,nuevoIdParte);
                        psEstado.setString(2,"Medido");
                        psEstado.executeUpdate();

                        // Reads back the state just inserted by taking the highest IdEstado for
                        // that Parte and Estado; the insert is not committed yet, but this same
                        // connection already sees it.
                        PreparedStatement psIdEstado = connection.prepareStatement("SELECT IdEstado FROM Estados WHERE IdParte = ? AND Estado = ?  ORDER BY IdEstado DESC LIMIT 1");
                        psIdEstado.setInt(1,nuevoIdParte);
                        psIdEstado.setString(2,"Medido");
                        ResultSet resultSetIdEstado = psIdEstado.executeQuery(); //---OBTENER IDESTADO DEL ÚLTIMO
                        // If no state comes back, no Encargo is created, yet the glass is still
                        // moved and the pending row still deleted below.
                        if (resultSetIdEstado.next()){
                            int idEstado = resultSetIdEstado.getInt("IdEstado");
                            //---------------- CREACIÓN DEL NUEVO ENCARGO PARA EL CRISTAL ASIGNADO
                            PreparedStatement psEncargo = connection.prepareStatement("INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)");
                            // The new Encargo links the target Parte, the moved glass and the new
                            // state, with the pending row's Motivo as its description.
                            psEncargo.setInt(1,nuevoIdParte);
                            psEncargo.setInt(2,seleccionado.getIdCristal());
                            psEncargo.setInt(3,idEstado);
                            psEncargo.setString(4,seleccionado.getMotivo());
                            psEncargo.executeUpdate();
                        }

                        //------------------------CAMBIAR CRISTAL A NUEVO PARTE
                        PreparedStatement updateCristal = connection.prepareStatement("UPDATE Cristales SET IdParte = ?  WHERE Cristales.IdCristal = " + seleccionado.getIdCristal() + " ");
                        // The glass now points at the target Parte.
                        updateCristal.setInt(1, nuevoIdParte);
                        updateCristal.execute();

                        //-------------------------ELIMINAR ESTE REGISTRO(CRISTAL) DE LA TABLA PENDIENTESPARTES
                        PreparedStatement psEliminar = connection.prepareStatement("DELETE FROM PendientesPartes WHERE IdPendiente = " + seleccionado.getIdPendiente() + " ");
                        // Removing the pending row makes it drop out of the list on the next
                        // Lista.
                        psEliminar.executeUpdate();
                        // None of the writes above become visible to other connections until this
                        // commit.
                        connection.commit();

                        stage.close();
                        // Reloads the table so the moved row disappears from it.
                        Lista();
                        connection.close();
                        JOptionPane.showMessageDialog(null, "Parte cambiado Correctamente.");

                    } else {
                        // No Parte matched: the label is shown, the window stays open and nothing
                        // has been written.
                        errorCompaniaSiniestro.setVisible(true);
                    }
                    connection.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // With autocommit off, this undoes whatever part of the move was written
                        // before the failure.
                        connection.rollback();
                        connection.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    JOptionPane.showMessageDialog(null, "Error al asignar el cristal al parte.\n " + e.getMessage());
                }
            } else {
                JOptionPane.showMessageDialog(null, "Error de conexión");
            }
        });
    }

    /**
     * Asks for confirmation showing the row's Relacion text, then deletes the pending row by
     * IdPendiente and reloads the table.
     */
    private void Eliminar() {
        int IdPendiente = tablaSinPartes.getSelectionModel().getSelectedItem().getIdPendiente();

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Eliminar");
        alert.setHeaderText("¿Deseas eliminar este registro?");
        alert.setContentText(tablaSinPartes.getSelectionModel().getSelectedItem().getRelacion());
        Optional<ButtonType> optionalButtonType = alert.showAndWait();

        if (optionalButtonType.get() == ButtonType.OK) {
            // An IdPendiente of 0 skips the delete entirely.
            if (IdPendiente != 0) {
                try {
                    Connection connection = DBHelper.getConnection();
                    if (connection != null) {
                        PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM PendientesPartes WHERE IdPendiente = " + IdPendiente + " ");
                        preparedStatement.executeUpdate();

                        JOptionPane.showMessageDialog(null, "Eliminado Correctamente");
                        Lista();
                        connection.close();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the list from scratch: it clears the shared observableList, runs one join across
     * PendientesPartes, Cristales and Partes, and adds one PendientesPartes object per returned
     * row.
     */
    private void Lista() {

        //Label de información acerca de esta ventana para el personal
        SinPartesLabel.setText("En esta ventana podrás gestionar cristales creados pero que le faltan un Parte nuevo\n o le falte adjuntado a un Parte ya creado como una nueva Asignacion.");

        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            // try-with-resources on the existing variable closes the connection when the block
            // ends, including when an exception is thrown.
            try (connection) {
                //OBSERVABLELIST
                observableList.clear();
                // Because both joins are inner joins, a pending row whose glass or Parte is not
                // found is not listed.
                String query = "SELECT * FROM PendientesPartes INNER JOIN Cristales ON PendientesPartes.IdCristal = Cristales.IdCristal INNER JOIN Partes On PendientesPartes.IdParte = Partes.IdParte ";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    //OBTENER CAMPOS DEL REGISTRO PENDIENTE Y SU PARTE
                    int IdPendienteParte = resultSet.getInt("PendientesPartes.IdPendiente");
                    int IdParte = resultSet.getInt("PendientesPartes.IdParte");
                    int IdCristal = resultSet.getInt("PendientesPartes.IdCristal");
                    String compania = resultSet.getString("Partes.Compania");
                    String siniestro = resultSet.getString("Partes.Siniestro");
                    String Motivo = resultSet.getString("PendientesPartes.Motivo");
                    String Comentario = resultSet.getString("PendientesPartes.Comentario");

                    // Relacion joins the two fields with one space, e.g. Compañía "X" and
                    // Siniestro "123" give "X 123"; it is what the first column and the delete
                    // confirmation show.
                    String Relacion = compania + " " + siniestro;

                    //AGREGA REGISTRO A OBSERVABLELIST
                    PendientesPartes pendiente = new PendientesPartes(IdPendienteParte, IdParte, IdCristal, Relacion, Motivo, Comentario);
                    // Compañía and Siniestro are also kept separately because VerCristal passes
                    // them to the details controller.
                    pendiente.setCompania(compania);
                    pendiente.setSiniestro(siniestro);
                    observableList.add(pendiente);

                    //COLUMNAS
                    columnaSinParteRelacion.setCellValueFactory(new PropertyValueFactory("Relacion"));
                    columnaSinParteMotivo.setCellValueFactory(new PropertyValueFactory("Motivo"));
                    columnaSinParteComentario.setCellValueFactory(new PropertyValueFactory("Comentario"));
                }
                // The same list instance is set on every reload, so the table keeps showing the
                // list that later reloads clear and refill.
                tablaSinPartes.setItems(observableList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
