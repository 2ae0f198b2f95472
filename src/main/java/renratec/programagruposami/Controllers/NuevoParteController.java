/*
 * Drives a JavaFX form that records a new parte with its client, address, up to three phone
 * numbers, up to ten encargo descriptions, an assigned worker and an estado, writing them to the
 * database over JDBC. initialize runs first: it sets up autocompletion and the chain of
 * description fields that appear one by one, fills the estado and worker choice boxes, and makes
 * clicking botonOtroParte call GuardarParte. GuardarParte checks that the compañía and siniestro
 * pair is new, then inserts and links rows in Partes, Clientes, Direcciones, Contactos, Encargos,
 * Asignaciones and Estados inside one transaction, and calls Limpiar after a successful commit.
 * Both methods take a fresh connection from DBHelper into the shared connection field instead of
 * keeping one open between them.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import org.controlsfx.control.textfield.TextFields;

import renratec.programagruposami.Models.ClientesModel;
import renratec.programagruposami.Models.DireccionModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.Poblaciones;

public class NuevoParteController {

    @FXML
    private AnchorPane anchorPane;
    @FXML
    private GridPane gridPane;
    @FXML
    private TextField textFieldCompania;
    @FXML
    private TextField textFieldSiniestro;
    @FXML
    private TextField textFieldNombre;
    @FXML
    private TextField textFieldApellidos;
    @FXML
    private TextField textFieldRazonSocial;
    @FXML
    private TextField textFieldDireccion;
    @FXML
    private TextField textFieldPoblacion;
    @FXML
    private TextField textFieldCP;
    @FXML
    private TextField textFieldTelefono1;
    @FXML
    private TextField textFieldTelefono2;
    @FXML
    private TextField textFieldTelefono3;
    /**
     * Raw ChoiceBox holding the estado strings built in initialize; GuardarParte reads the
     * selection through toString, and the blank first entry stands for no estado.
     */
    @FXML
    private ChoiceBox choiceBoxEstado;
    /**
     * Raw ChoiceBox holding a blank entry followed by the Usuario names of active workers;
     * GuardarParte turns the chosen name back into an IdTrabajador.
     */
    @FXML
    private ChoiceBox choiceBoxAsignacion;
    @FXML
    private TextArea textAreaComentario;
    @FXML
    private Button botonOtroParte;
    /**
     * First of ten encargo description fields. Only this one is visible at start, and text in
     * field N reveals field N+1 through the listeners set in initialize.
     */
    @FXML
    private TextField textFieldDescripcion1;
    @FXML
    private TextField textFieldDescripcion2;
    @FXML
    private TextField textFieldDescripcion3;
    @FXML
    private TextField textFieldDescripcion4;
    @FXML
    private TextField textFieldDescripcion5;
    @FXML
    private TextField textFieldDescripcion6;
    @FXML
    private TextField textFieldDescripcion7;
    @FXML
    private TextField textFieldDescripcion8;
    @FXML
    private TextField textFieldDescripcion9;
    @FXML
    private TextField textFieldDescripcion10;

    /**
     * Reassigned from DBHelper.getConnection() at the start of initialize and of GuardarParte, and
     * closed by each of them on its normal path.
     */
    private Connection connection;

    private ListadoGeneralController listadoGeneralController;

    public void setListadoGeneralController(ListadoGeneralController listadoGeneralController) {
        this.listadoGeneralController = listadoGeneralController;
    }

    public void initialize() {
        // Only checked when the JVM runs with assertions enabled (-ea); otherwise this line does
        // nothing.
        assert textFieldPoblacion != null : "fx:id=\"textFieldPoblacion\" was not injected: check your FXML file 'NuevoParte.fxml'.";
        TextFields.bindAutoCompletion(textFieldPoblacion, Poblaciones.Provincias);

        // Shows field 2 as soon as field 1 has any text. setManaged(false) takes the hidden field
        // out of GridPane layout as well, so it leaves no empty row.
        textFieldDescripcion1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() > 0) {
                textFieldDescripcion2.setVisible(true);
                textFieldDescripcion2.setManaged(true);
            } else {
                textFieldDescripcion2.setVisible(false);
                textFieldDescripcion2.setManaged(false);
            }
        });


        // Key events bubble up from the focused control to the pane, so pressing Escape anywhere
        // in the form closes its window without saving.
        anchorPane.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                Stage stage = (Stage) anchorPane.getScene().getWindow();
                stage.close();
            }
        });

        // ESTADOS DE LOS CAMPOS DE TEXTOS DE ENCARGOS ////////////////////////////
        textFieldDescripcion2.setVisible(false);
        textFieldDescripcion2.setManaged(false);

        // Fields 2 to 10 start hidden because the listeners below fire only when text changes.
        // With every field empty at start, nothing else would hide them.
        textFieldDescripcion3.setVisible(false);
        textFieldDescripcion3.setManaged(false);

        textFieldDescripcion4.setVisible(false);
        textFieldDescripcion4.setManaged(false);

        textFieldDescripcion5.setVisible(false);
        textFieldDescripcion5.setManaged(false);

        textFieldDescripcion6.setVisible(false);
        textFieldDescripcion6.setManaged(false);

        textFieldDescripcion7.setVisible(false);
        textFieldDescripcion7.setManaged(false);

        textFieldDescripcion8.setVisible(false);
        textFieldDescripcion8.setManaged(false);

        textFieldDescripcion9.setVisible(false);
        textFieldDescripcion9.setManaged(false);

        textFieldDescripcion10.setVisible(false);
        textFieldDescripcion10.setManaged(false);
        //////////////////////////////////////////////////////////////
        ////////////////// MÉTODOS PARA LA MANICULACIÓN DE LOS TEXTFIELDS DE ENCARGOS ////////////////////////////
        textFieldDescripcion1.textProperty().addListener((observable, oldValue, newValue) -> {
            // Each listener ties one field to the next. For example, typing "x" in field 3 shows
            // field 4, and deleting it back to "" hides field 4. Hiding a field does not change
            // its text, so that field's own listener does not fire and any text it holds stays in
            // it. This is why saving also checks isVisible.
            if (textFieldDescripcion1.getText().length() > 0) {
                textFieldDescripcion2.setVisible(true);
                textFieldDescripcion2.setManaged(true);
            } else {
                textFieldDescripcion2.setVisible(false);
                textFieldDescripcion2.setManaged(false);
            }
        });

        textFieldDescripcion2.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion2.getText().length() > 0) {
                textFieldDescripcion3.setVisible(true);
                textFieldDescripcion3.setManaged(true);
            } else {
                textFieldDescripcion3.setVisible(false);
                textFieldDescripcion3.setManaged(false);
            }
        });

        textFieldDescripcion3.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion3.getText().length() > 0) {
                textFieldDescripcion4.setVisible(true);
                textFieldDescripcion4.setManaged(true);
            } else {
                textFieldDescripcion4.setVisible(false);
                textFieldDescripcion4.setManaged(false);
            }
        });

        textFieldDescripcion4.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion4.getText().length() > 0) {
                textFieldDescripcion5.setVisible(true);
                textFieldDescripcion5.setManaged(true);
            } else {
                textFieldDescripcion5.setVisible(false);
                textFieldDescripcion5.setManaged(false);
            }
        });

        textFieldDescripcion5.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion5.getText().length() > 0) {
                textFieldDescripcion6.setVisible(true);
                textFieldDescripcion6.setManaged(true);
            } else {
                textFieldDescripcion6.setVisible(false);
                textFieldDescripcion6.setManaged(false);
            }
        });

        textFieldDescripcion6.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion6.getText().length() > 0) {
                textFieldDescripcion7.setVisible(true);
                textFieldDescripcion7.setManaged(true);
            } else {
                textFieldDescripcion7.setVisible(false);
                textFieldDescripcion7.setManaged(false);
            }
        });

        textFieldDescripcion7.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion7.getText().length() > 0) {
                textFieldDescripcion8.setVisible(true);
                textFieldDescripcion8.setManaged(true);
            } else {
                textFieldDescripcion8.setVisible(false);
                textFieldDescripcion8.setManaged(false);
            }
        });

        textFieldDescripcion8.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion8.getText().length() > 0) {
                textFieldDescripcion9.setVisible(true);
                textFieldDescripcion9.setManaged(true);
            } else {
                textFieldDescripcion9.setVisible(false);
                textFieldDescripcion9.setManaged(false);
            }
        });

        // Field 10 is the last in the chain; no listener is attached to it because there is no
        // eleventh field to reveal.
        textFieldDescripcion9.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion9.getText().length() > 0) {
                textFieldDescripcion10.setVisible(true);
                textFieldDescripcion10.setManaged(true);
            } else {
                textFieldDescripcion10.setVisible(false);
                textFieldDescripcion10.setManaged(false);
            }
        });

        // ESTADO
        ObservableList<String> observableListEstados = choiceBoxEstado.getItems();
        // The first entry "" lets the user leave the estado unset. GuardarParte only saves a
        // selection longer than one character, and every other entry here is longer than that.
        String[] estados = {
                "",
                "Medir",
                "Medido",
                "Montar",
                "Montado",
                "Precio",
                "PMT",
                "PMT TC",
                "PMT Climalit",
                "PMT Deco",
                "Corte",
                "PT CIA",
                "PT Cliente",
                "No sale",
                "Gestiones",
                "Sol. Autorización",
                "PT Montaje",
                "Finalizado"
        };

        // Entries are added in array order, so the choice box lists them exactly as written above.
        observableListEstados.addAll(Arrays.asList(estados));

        // ASIGNACIÓN
        ObservableList<String> observableListTrabajadores = choiceBoxAsignacion.getItems();
        // Blank first entry so that no worker can be chosen; GuardarParte skips the assignment for
        // it.
        observableListTrabajadores.add("");

        // If no connection is returned, the worker list keeps only the blank entry and no error is
        // shown.
        connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // Only workers with activo = 1 are listed, sorted by Usuario. GuardarParte later
                // looks up IdTrabajador by this same Usuario text.
                String queryTrabajadores = "SELECT Usuario FROM Trabajadores where Trabajadores.activo = 1 order by Trabajadores.Usuario asc";
                PreparedStatement ps = connection.prepareStatement(queryTrabajadores);
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    observableListTrabajadores.add(rs.getString("Usuario"));
                }
                // Closed right after reading because GuardarParte opens its own connection. On an
                // SQLException this close is skipped, the trace is printed and the form still
                // opens with whatever names were read before the failure.
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Companias
        String[] companiasS = {
                "Generali",
                "Uts",
                "Santa Lucía",
                "AMA",
                "Asitur"
        };

        // PROVINCIAS
        TextFields.bindAutoCompletion(textFieldPoblacion, Poblaciones.Provincias);
        // AUTOCOMPLETADO Compañías
        TextFields.bindAutoCompletion(textFieldCompania, companiasS);

        // BOTONES /////////
        botonOtroParte.setOnMouseClicked(event -> GuardarParte());
    }




    /**
     * Saves the form as a new parte in a fixed order: duplicate check, parte row, client, address,
     * phones, encargos, assignment, estado. Each later step needs IdParte or idClientes from an
     * earlier one, so the order cannot be changed freely. The form is cleared only after every
     * step has run without an SQLException; otherwise nothing of the parte is kept.
     */
    private void GuardarParte() {
        // Each save opens a new connection. If none is returned, the method does nothing and shows
        // no message.
        connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // The whole parte is kept or undone as one: commit at the end, rollback when a step fails.
                connection.setAutoCommit(false);
                PartesModel partesModel = new PartesModel();
                // The four foreign keys start at 0 because their rows do not exist yet. The parte
                // is inserted with these zeros and each one is replaced by an UPDATE once the real
                // id is known.
                partesModel.setIdClientes(0);
                partesModel.setIdDireccion(0);
                partesModel.setIdAsignacion(0);
                partesModel.setIdEstado(0);
                // Compañía and siniestro are stored as typed, with no trimming. For example, "AMA"
                // and "AMA " count as different compañías in the duplicate check.
                partesModel.setCompania(textFieldCompania.getText());
                partesModel.setSiniestro(textFieldSiniestro.getText());
                partesModel.setComentario(textAreaComentario.getText());

                ClientesModel clientesModel = new ClientesModel();
                clientesModel.setNombre(textFieldNombre.getText());
                clientesModel.setApellidos(textFieldApellidos.getText());
                clientesModel.setRazonSocial(textFieldRazonSocial.getText());

                DireccionModel direccionModel = new DireccionModel();
                direccionModel.setDireccion(textFieldDireccion.getText());
                direccionModel.setPoblacion(textFieldPoblacion.getText());
                direccionModel.setCodigoPostal(textFieldCP.getText());

                // Each local id stays 0 when its step is skipped or its lookup finds no row, and
                // later statements then use that 0.
                int IdParte = 0;
                int idClientes = 0;
                int idDireccion = 0;
                int idUsuario = 0;
                int idAsignacion = 0;
                int idEstado = 0;

                // COMPROBAR SI EXISTE COMPANIA Y SINIESTRO /////////////////////////////////////////////////////////////
                String consutaExisteParte = "SELECT * FROM Partes WHERE Compania = ? AND Siniestro = ? ";
                // If any parte already has this Compania and Siniestro pair, the dialog is shown
                // and nothing is written. Control then goes to the close below without a commit,
                // and the fields keep their text so they can be corrected.
                PreparedStatement preparedStatement1 = connection.prepareStatement(consutaExisteParte);
                preparedStatement1.setString(1, partesModel.getCompania());
                preparedStatement1.setString(2, partesModel.getSiniestro());
                ResultSet resultSet1 = preparedStatement1.executeQuery();
                if (resultSet1.next()) {
                    JOptionPane.showMessageDialog(null, "La Compañía y nº de Siniestro ya está guardado previamente en la base de datos.");
                } else {
                    // INSERTAR COMPANIA Y SINIESTRO //////////////////////////////////////////////////
                    String insertParte = "INSERT INTO Partes (IdCliente, IdDireccion, IdAsignacion, IdEstado, Compania, Siniestro, Comentario) VALUES (?,?,?,?,?,?,?) ";
                    // Inserts the parte with the placeholder ids of 0; the steps below fill them
                    // in.
                    PreparedStatement preparedStatement2 = connection.prepareStatement(insertParte);
                    preparedStatement2.setInt(1, partesModel.getIdClientes());
                    preparedStatement2.setInt(2, partesModel.getIdDireccion());
                    preparedStatement2.setInt(3, partesModel.getIdAsignacion());
                    preparedStatement2.setInt(4, partesModel.getIdEstado());
                    preparedStatement2.setString(5, partesModel.getCompania());
                    preparedStatement2.setString(6, partesModel.getSiniestro());
                    preparedStatement2.setString(7, partesModel.getComentario());
                    preparedStatement2.executeUpdate();
                    // OBTENER EL ID DEL ÚLTIMO PARTE INSERTADO ///////////////////////////////////////
                    String queryIdParteCreado = "SELECT IdParte FROM Partes WHERE Compania = ? AND Siniestro = ? ";
                    // The new IdParte is found again by the same pair instead of being read as a
                    // generated key. The pair was absent just before the insert, and this
                    // connection sees its own uncommitted row, so the match is the parte just
                    // inserted.
                    PreparedStatement preparedStatement3 = connection.prepareStatement(queryIdParteCreado);
                    preparedStatement3.setString(1, partesModel.getCompania());
                    preparedStatement3.setString(2, partesModel.getSiniestro());
                    ResultSet resultSet3 = preparedStatement3.executeQuery();
                    if (resultSet3.next()) {
                        IdParte = resultSet3.getInt("IdParte");
                    }
                   // CREAR UN CLIENTE ///////////////////////////////////////////
                    String queryInsertClientes = "INSERT INTO Clientes (Nombre, Apellidos, RazonSocial) VALUES (?,?,?)";
                    // A new client row is inserted on every save, even when a client with the same
                    // name already exists.
                    PreparedStatement preparedStatement6 = connection.prepareStatement(queryInsertClientes);
                    preparedStatement6.setString(1, clientesModel.getNombre());
                    preparedStatement6.setString(2, clientesModel.getApellidos());
                    preparedStatement6.setString(3, clientesModel.getRazonSocial());
                    preparedStatement6.executeUpdate();

                    // The client is read back by the same three values, taking the highest
                    // IdCliente. For example, if client 12 already has the same Nombre, Apellidos
                    // and RazonSocial and the new row got 40, then 40 is picked.
                    String queryConsultaCliente = "SELECT IdCliente FROM Clientes WHERE Nombre = ? AND Apellidos = ? AND RazonSocial = ? order by IdCliente desc limit 1";
                    PreparedStatement preparedStatement7 = connection.prepareStatement(queryConsultaCliente);
                    preparedStatement7.setString(1, clientesModel.getNombre());
                    preparedStatement7.setString(2, clientesModel.getApellidos());
                    preparedStatement7.setString(3, clientesModel.getRazonSocial());
                    ResultSet resultSet7 = preparedStatement7.executeQuery();
                    // OBTENER EL IDCLIENTE DEL ÚLTIMO CLIENTE INSERTADO ///////////////////////////////////////
                    if (resultSet7.next()) {
                        idClientes = resultSet7.getInt("IdCliente");
                    }
                    // INTRODUCIR EL IdCliente en el parte //////////////////////////////
                    String updateCliente = "UPDATE Partes SET IdCliente = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                    // Replaces the 0 placeholder in the parte with the client id. Only idClientes
                    // is bound; IdParte is written into the SQL text.
                    PreparedStatement preparedStatement8 = connection.prepareStatement(updateCliente);
                    preparedStatement8.setInt(1, idClientes);
                    preparedStatement8.execute();

                    // Insertar Direccion
                    String queryConsultaDireccion = "SELECT * FROM Direcciones WHERE Direccion = ? AND Poblacion = ? AND CodigoPostal = ? ";
                    // An address is reused only when Direccion, Poblacion and CodigoPostal all
                    // match an existing row. In that case the parte points at that row and no
                    // Direcciones row is added, so the reused row keeps its original IdCliente.
                    PreparedStatement preparedStatement9 = connection.prepareStatement(queryConsultaDireccion);
                    preparedStatement9.setString(1, direccionModel.getDireccion());
                    preparedStatement9.setString(2, direccionModel.getPoblacion());
                    preparedStatement9.setString(3, textFieldCP.getText());
                    ResultSet resultSet9 = preparedStatement9.executeQuery();
                    if (resultSet9.next()) {
                        idDireccion = resultSet9.getInt("IdDireccion");
                        //si existe actualizamos el idDirecion en partes con el resultado de la consulta
                        String updatePartes = "UPDATE Partes SET IdDireccion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement preparedStatement10 = connection.prepareStatement(updatePartes);
                        preparedStatement10.setInt(1, idDireccion);
                        preparedStatement10.execute();
                    } else {
                        //si no existe creamos una nueva direccion
                        String queryInsertDireccion = "INSERT INTO Direcciones (IdCliente, Direccion, Poblacion, CodigoPostal) VALUES (?,?,?,?)";
                        // A new address is stored under the client created above, so the client
                        // and the address are linked from the start.
                        PreparedStatement preparedStatement11 = connection.prepareStatement(queryInsertDireccion);
                        preparedStatement11.setInt(1, idClientes);
                        preparedStatement11.setString(2, direccionModel.getDireccion());
                        preparedStatement11.setString(3, direccionModel.getPoblacion());
                        preparedStatement11.setString(4, textFieldCP.getText());
                        preparedStatement11.executeUpdate();

                        //consulta para insertar en la direccion del parte el id de la direccion del cliente
                        // (la más reciente: puede haber otra más antigua con la misma calle y población y otro código postal)
                        String queryConsultaIdDireccion = "SELECT IdDireccion FROM Direcciones WHERE Direccion = ? AND Poblacion = ? ORDER BY IdDireccion DESC LIMIT 1";
                        PreparedStatement preparedStatement12 = connection.prepareStatement(queryConsultaIdDireccion);
                        preparedStatement12.setString(1, direccionModel.getDireccion());
                        preparedStatement12.setString(2, direccionModel.getPoblacion());

                        ResultSet resultSet13 = preparedStatement12.executeQuery();
                        if (resultSet13.next()) {
                            idDireccion = resultSet13.getInt("IdDireccion");
                        }
                        //insertar en partes el iDireccion
                        String updatePartes = "UPDATE Partes SET IdDireccion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement preparedStatement14 = connection.prepareStatement(updatePartes);
                        preparedStatement14.setInt(1, idDireccion);
                        preparedStatement14.execute();
                    }

                    // Insertar Contactos
                    if (textFieldTelefono1.getText().length() > 0) {
                        String queryConsultaTelefono1 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        // The check looks for the same client, type and value. Because the client
                        // is new, it only catches a number typed in more than one field. For
                        // example, if fields 1 and 2 hold the same number, the check for field 2
                        // sees the row field 1 just inserted on this connection, so only one
                        // Contactos row results.
                        PreparedStatement psConsultaTelefono1 = connection.prepareStatement(queryConsultaTelefono1);
                        psConsultaTelefono1.setInt(1, idClientes);
                        psConsultaTelefono1.setString(2, "Telefono");
                        psConsultaTelefono1.setString(3, textFieldTelefono1.getText());
                        ResultSet rsConsultaTelefono1 = psConsultaTelefono1.executeQuery();
                        if (!rsConsultaTelefono1.next()) {
                            String queryInsertTelefono1 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono1 = connection.prepareStatement(queryInsertTelefono1);
                            psInsertTelefono1.setInt(1, idClientes);
                            psInsertTelefono1.setString(2, "Telefono");
                            psInsertTelefono1.setString(3, textFieldTelefono1.getText());
                            psInsertTelefono1.setBoolean(4, true);
                            psInsertTelefono1.executeUpdate();
                        }
                    }

                    // The second phone follows the same check-then-insert pattern, but is never
                    // marked as principal.
                    if (textFieldTelefono2.getText().length() > 0) {
                        String queryConsultaTelefono2 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        PreparedStatement psConsultaTelefono2 = connection.prepareStatement(queryConsultaTelefono2);
                        psConsultaTelefono2.setInt(1, idClientes);
                        psConsultaTelefono2.setString(2, "Telefono");
                        psConsultaTelefono2.setString(3, textFieldTelefono2.getText());
                        ResultSet rsConsultaTelefono2 = psConsultaTelefono2.executeQuery();
                        if (!rsConsultaTelefono2.next()) {
                            String queryInsertTelefono2 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono2 = connection.prepareStatement(queryInsertTelefono2);
                            psInsertTelefono2.setInt(1, idClientes);
                            psInsertTelefono2.setString(2, "Telefono");
                            psInsertTelefono2.setString(3, textFieldTelefono2.getText());
                            psInsertTelefono2.setBoolean(4, false);
                            psInsertTelefono2.executeUpdate();
                        }
                    }

                    // The third phone works like the second: skipped when empty or already stored
                    // for this client, otherwise inserted with Principal false.
                    if (textFieldTelefono3.getText().length() > 0) {
                        String queryConsultaTelefono3 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        PreparedStatement psConsultaTelefono3 = connection.prepareStatement(queryConsultaTelefono3);
                        psConsultaTelefono3.setInt(1, idClientes);
                        psConsultaTelefono3.setString(2, "Telefono");
                        psConsultaTelefono3.setString(3, textFieldTelefono3.getText());
                        ResultSet rsConsultaTelefono3 = psConsultaTelefono3.executeQuery();
                        if (!rsConsultaTelefono3.next()) {
                            String queryInsertTelefono3 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono3 = connection.prepareStatement(queryInsertTelefono3);
                            psInsertTelefono3.setInt(1, idClientes);
                            psInsertTelefono3.setString(2, "Telefono");
                            psInsertTelefono3.setString(3, textFieldTelefono3.getText());
                            psInsertTelefono3.setBoolean(4, false);
                            psInsertTelefono3.executeUpdate();
                        }
                    }

                    // Insertar Encargos (a hidden field, after the one before it was emptied, is not saved)
                    if (textFieldDescripcion1.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        // Each encargo is linked to the parte by IdParte, with IdCristal and
                        // IdEstado left at 0, because the form supplies only the description.
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion1.getText());
                        psEncargo.executeUpdate();
                    }

                    // Field 1 is always visible, so it needs only the text check. Fields 2 to 10
                    // also need isVisible, so text left in a field that was hidden again is
                    // ignored.
                    if (textFieldDescripcion2.isVisible() && textFieldDescripcion2.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion2.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion3.isVisible() && textFieldDescripcion3.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion3.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion4.isVisible() && textFieldDescripcion4.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion4.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion5.isVisible() && textFieldDescripcion5.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion5.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion6.isVisible() && textFieldDescripcion6.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion6.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion7.isVisible() && textFieldDescripcion7.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion7.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion8.isVisible() && textFieldDescripcion8.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion8.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion9.isVisible() && textFieldDescripcion9.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion9.getText());
                        psEncargo.executeUpdate();
                    }

                    if (textFieldDescripcion10.isVisible() && textFieldDescripcion10.getText().length() > 0) {
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion10.getText());
                        psEncargo.executeUpdate();
                    }

                    //// Asignación
                    if (!choiceBoxAsignacion.getSelectionModel().isEmpty() && choiceBoxAsignacion.getSelectionModel().getSelectedItem().toString().length() > 1) {
                        // Runs only when a worker other than the blank entry is selected. The raw
                        // ChoiceBox item is turned into the Usuario text with toString.
                        String elegido = choiceBoxAsignacion.getSelectionModel().getSelectedItem().toString();

                        String queryAsignacion = "SELECT IdTrabajador FROM Trabajadores WHERE Usuario = ? ";
                        PreparedStatement preparedStatement15 = connection.prepareStatement(queryAsignacion);
                        preparedStatement15.setString(1, elegido);
                        // If the name no longer matches any row in Trabajadores, no assignment is
                        // inserted and idUsuario stays 0.
                        ResultSet resultSet16 = preparedStatement15.executeQuery();
                        if (resultSet16.next()) {
                            idUsuario = resultSet16.getInt("IdTrabajador");

                            // Query para insertar esta nueva asignacion
                            String queryInsertAsignacion = "INSERT INTO Asignaciones (IdParte, IdTrabajador) VALUES (?,?)";
                            PreparedStatement preparedStatement17 = connection.prepareStatement(queryInsertAsignacion);
                            preparedStatement17.setInt(1, IdParte);
                            preparedStatement17.setInt(2, idUsuario);
                            preparedStatement17.executeUpdate();
                        }
                    }

                    // This lookup runs whether or not an assignment was inserted. With no worker
                    // chosen it searches for IdTrabajador 0, and Partes.IdAsignacion changes only
                    // when a row is found.
                    String queryLastAsignacion = "SELECT IdAsignacion FROM Asignaciones WHERE IdParte = ? AND IdTrabajador = ?  ORDER BY IdAsignacion DESC LIMIT 1";
                    PreparedStatement preparedStatement18 = connection.prepareStatement(queryLastAsignacion);
                    preparedStatement18.setInt(1, IdParte);
                    preparedStatement18.setInt(2, idUsuario);
                    ResultSet resultSet19 = preparedStatement18.executeQuery();
                    if (resultSet19.next()) {
                        idAsignacion = resultSet19.getInt("IdAsignacion");

                        // Actualizar la asignación en el parte creado
                        String queryUpdateAsignacion = "UPDATE Partes SET IdAsignacion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement preparedStatement20 = connection.prepareStatement(queryUpdateAsignacion);
                        preparedStatement20.setInt(1, idAsignacion);
                        preparedStatement20.execute();
                    }

                    // Insertar en la tabla estado
                    if (!choiceBoxEstado.getSelectionModel().isEmpty() && choiceBoxEstado.getSelectionModel().getSelectedItem().toString().length() > 1) {
                        String queryEstado = "INSERT INTO Estados (IdParte, IdEncargo,IdTrabajador, Estado) VALUES (?,?,?,?)";
                        // The estado row is tied to the parte only: IdEncargo and IdTrabajador are
                        // stored as 0.
                        PreparedStatement psEstado = connection.prepareStatement(queryEstado);
                        psEstado.setInt(1, IdParte);
                        psEstado.setInt(2, 0);
                        psEstado.setInt(3, 0);
                        psEstado.setString(4, choiceBoxEstado.getSelectionModel().getSelectedItem().toString());
                        psEstado.executeUpdate();

                        // obtener el IdEstado del Estado insertado recientemente
                        String queryLastEstado = "SELECT IdEstado FROM Estados WHERE IdParte = ? AND Estado = ?  ORDER BY IdEstado DESC LIMIT 1";
                        // The new estado is read back as the highest IdEstado for this parte and
                        // text. Partes.IdEstado is then pointed at it, replacing the 0
                        // placeholder.
                        PreparedStatement preparedStatement21 = connection.prepareStatement(queryLastEstado);
                        preparedStatement21.setInt(1, IdParte);
                        preparedStatement21.setString(2, choiceBoxEstado.getSelectionModel().getSelectedItem().toString());
                        ResultSet resultSet22 = preparedStatement21.executeQuery();
                        if (resultSet22.next()) {
                            idEstado = resultSet22.getInt("IdEstado");

                            // Actualizar el estado en el parte creado
                            String queryUpdateEstado = "UPDATE Partes SET IdEstado = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                            PreparedStatement preparedStatement23 = connection.prepareStatement(queryUpdateEstado);
                            preparedStatement23.setInt(1, idEstado);
                            preparedStatement23.execute();
                        }

                    }
                    // This point is reached only after every statement above has succeeded. The
                    // success dialog and Limpiar come after the commit, so the form is emptied
                    // only once the parte is stored.
                    connection.commit();
                    JOptionPane.showMessageDialog(null, "El parte se ha guardado correctamente.");
                    Limpiar();
                }
                // Closes the connection on both paths: after a commit, or after the duplicate
                // message when nothing was written.
                connection.close();
            } catch (SQLException throwables) {
                // The rollback undoes every insert and update made during this save. A failure
                // during rollback or close is only printed, and the dialog then shows the driver's
                // message from the first error.
                try {
                    connection.rollback();
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                JOptionPane.showMessageDialog(null, "Error al guardar el parte: \n" + throwables.getMessage());
            }
        }
    }

    /**
     * Empties every text field in order, starting with description 1. Clearing each description
     * fires its listener and hides the next field, so fields 2 to 10 end up hidden again, as they
     * were at start. The two choice boxes keep their selections.
     */
    private void Limpiar()
    {
        textFieldCompania.clear();
        textFieldSiniestro.clear();
        textFieldNombre.clear();
        textFieldApellidos.clear();
        textFieldRazonSocial.clear();
        textFieldDireccion.clear();
        textFieldPoblacion.clear();
        textFieldCP.clear();
        textFieldTelefono1.clear();
        textFieldTelefono2.clear();
        textFieldTelefono3.clear();
        textAreaComentario.clear();
        textFieldDescripcion1.clear();
        textFieldDescripcion2.clear();
        textFieldDescripcion3.clear();
        textFieldDescripcion4.clear();
        textFieldDescripcion5.clear();
        textFieldDescripcion6.clear();
        textFieldDescripcion7.clear();
        textFieldDescripcion8.clear();
        textFieldDescripcion9.clear();
        textFieldDescripcion10.clear();

    }
}
