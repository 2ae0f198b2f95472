/*
 * Backs a detail window for one parte, identified by the id passed to the constructor, and keeps
 * its form fields and tables in step with the database through connections from DBHelper.
 * initialize first wires every column and button, then loads the parte row, its client, and the
 * addresses, contacts, states, assignments and encargos linked to them. Two in-memory objects are
 * shared by all handlers: partes holds the row that modificarParte writes back, including the
 * principal address id, and clientes supplies the IdCliente that the address and contact queries
 * filter on. Changes to encargos, contacts and addresses are written first and the affected list
 * is then reloaded from the database. The parte and client forms are saved from their text fields
 * without a reload.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import renratec.programagruposami.Models.Asignacion;
import renratec.programagruposami.Models.ClientesModel;
import renratec.programagruposami.Models.ContactosModel;
import renratec.programagruposami.Models.DireccionModel;
import renratec.programagruposami.Models.Encargos;
import renratec.programagruposami.Models.EstadoAsignacionModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;

/**
 * Having no no-argument constructor, it cannot be created by FXMLLoader's default controller
 * factory, so an instance has to be handed to the loader, as verDetallesCristal does with
 * setController for its own controller.
 */
public class DetallesPartesController {


    /**
     * Key of the Partes row shown here; the encargo, assignment and state queries filter on it,
     * new encargos are inserted with it, and modificarParte uses it in its WHERE instead of the id
     * read into partes.
     */
    private int idParte;

    public DetallesPartesController(int idParte) {
        this.idParte = idParte;
    }

    @FXML private TextField textFieldCompania;

    @FXML private TextField textFieldSiniestro;

    @FXML private TextArea textAreaComentario;

    @FXML private Button guardarDatosParte;

    /**
     * In-memory copy of the loaded Partes row. modificarParte writes all of its ids and texts
     * back, so a value changed on it, such as a new principal address id, reaches the database
     * only through that method.
     */
    private PartesModel partes = new PartesModel();

    @FXML private TextField nombreClienteField;

    @FXML private TextField apellidosClienteField;

    @FXML private TextField razonSocialClienteField;

    @FXML private Button guardarDatosCliente;

    /**
     * Client of this parte, filled by cargarDatosCliente; its IdCliente scopes the address and
     * contact queries and inserts, so those can only work once it has been loaded.
     */
    private ClientesModel clientes = new ClientesModel();

    @FXML private Button buttonNuevaDireccion;

    @FXML private TableView<DireccionModel> tablaDirecciones;

    @FXML private TableColumn<DireccionModel, String> columnaDireccion;

    @FXML private TableColumn<DireccionModel, String> columnaCodigoPostal;

    @FXML private TableColumn<DireccionModel, String> columnaPoblacion;

    @FXML private TableColumn<DireccionModel, Void> columnaAcciones;

    /**
     * Reloads clear and refill this same list instance instead of replacing it, so the table keeps
     * showing the current contents.
     */
    private ObservableList<DireccionModel> listaDirecciones = FXCollections.observableArrayList();

    @FXML private Button buttonNuevoContacto;

    @FXML private TableView<ContactosModel> tablaContactos;

    @FXML private TableColumn<ContactosModel, String> columnaTipoContacto;

    @FXML private TableColumn<ContactosModel, String> columnaValorContacto;

    @FXML private TableColumn<ContactosModel, Boolean> columnaPrincipal;

    @FXML private TableColumn<ContactosModel, Void> columnaAccionesContacto;

    private ObservableList<ContactosModel> listaContactos = FXCollections.observableArrayList();

    @FXML private TableView<EstadoAsignacionModel> tablaEstados;

    @FXML private TableColumn<EstadoAsignacionModel, String> columnaEstado;

    @FXML private TableColumn<EstadoAsignacionModel, String> columnaFechaEstado;

    @FXML private TableColumn<EstadoAsignacionModel, String> columnaNombreTrabajador;

    /**
     * Created in configurarTablaEstados, not here, so it is null until that method has run and
     * cargarDatosEstados depends on that order.
     */
    private ObservableList<EstadoAsignacionModel> listaEstados;

    @FXML private TableView<Asignacion> tablaAsignaciones;

    @FXML private TableColumn<Asignacion, String> columnaTrabajador;

    @FXML private TableColumn<Asignacion, String> columnaFechaAsignacion;

    /**
     * Like listaEstados, created only in configurarTablaAsignaciones, which has to run before
     * cargarDatosAsignaciones clears and fills it.
     */
    private ObservableList<Asignacion> listaAsignaciones;

    @FXML private Button nuevoEncargo;

    @FXML private TableView<Encargos> tablaEncargos;

    @FXML private TableColumn<Encargos, String> columnaDescripcionEncargo;

    @FXML private TableColumn<Encargos, String> columnaDescripcionCristal;

    @FXML private TableColumn<Encargos, Void> columnaAccionesEncargo;

    private ObservableList<Encargos> listaEncargos = FXCollections.observableArrayList();

    public void initialize() throws SQLException {
        configurarBotones();
        configurarTablaDirecciones();
        configurarTablaContactos();
        configurarTablaEstados();
        configurarTablaAsignaciones();
        configurarTablaEncargos();

        // Loading the parte also fills partes.getIdDireccion(), which the address action cells
        // compare against to disable the Principal button of the current principal address.
        cargarDatosParte();
        cargarDatosCliente();
        cargarDatosDirecciones();
        cargarDatosContactos();
        cargarDatosEstados();
        cargarDatosAsignaciones();
        cargarDatosEncargos();
    }

    /**
     * Binds the two encargo columns, builds the three-button action cell and the double-click row
     * behaviour, and hooks the new-encargo button. PropertyValueFactory finds the model getters by
     * these names at run time, so a renamed property in Encargos leaves the column empty rather
     * than failing to compile.
     */
    private void configurarTablaEncargos() {
        columnaDescripcionEncargo.setCellValueFactory(new PropertyValueFactory<>("Descripcion"));
        columnaDescripcionCristal.setCellValueFactory(new PropertyValueFactory<>("DescripcionCristal"));

        // Configurar la columna de acciones
        Callback<TableColumn<Encargos, Void>, TableCell<Encargos, Void>> cellFactory =
                new Callback<TableColumn<Encargos, Void>, TableCell<Encargos, Void>>() {
                    @Override
                    public TableCell<Encargos, Void> call(final TableColumn<Encargos, Void> param) {
                        // One cell is built per visible row and reused as the table scrolls, so
                        // each button looks up its encargo from getIndex() at click time instead
                        // of keeping a reference from when the cell was created.
                        final TableCell<Encargos, Void> cell = new TableCell<Encargos, Void>() {

                            private final Button btnEditar = new Button("Editar");
                            private final Button btnVerDetalles = new Button("Detalles");
                            private final Button btnEliminar = new Button("Eliminar");
                            private final HBox pane = new HBox(btnEditar, btnVerDetalles, btnEliminar);

                            {
                                btnEditar.setOnAction((ActionEvent event) -> {
                                    Encargos encargo = getTableView().getItems().get(getIndex());
                                    editarEncargo(encargo);
                                });

                                // This button is only visible when the encargo has a cristal (see
                                // updateItem below), so the id passed here is non-zero.
                                btnVerDetalles.setOnAction((ActionEvent event) -> {
                                    Encargos encargo = getTableView().getItems().get(getIndex());
                                    verDetallesCristal(encargo.getIdCristal());
                                });
                                
                                // Deletion is allowed only while IdCristal is 0, which is what
                                // getInt returns for a NULL Encargos.IdCristal; an encargo already
                                // linked to a cristal gets a warning and stays.
                                btnEliminar.setOnAction((ActionEvent event) -> {
                                    Encargos encargo = getTableView().getItems().get(getIndex());
                                    if (encargo.getIdCristal() == 0) {
                                        eliminarEncargo(encargo);
                                    } else {
                                        // Mostrar un mensaje de advertencia al usuario
                                        Alert alert = new Alert(Alert.AlertType.WARNING);
                                        alert.setTitle("No se puede eliminar");
                                        alert.setHeaderText(null);
                                        alert.setContentText("No se puede eliminar este encargo porque ya tiene un cristal asociado.");
                                        alert.showAndWait();
                                    }
                                });
                            }

                            @Override
                            public void updateItem(Void item, boolean empty) {
                                // Empty rows get no graphic so no buttons appear below the data.
                                // Detalles is hidden when there is no cristal; setVisible(false)
                                // still leaves the button's space in the HBox, so Eliminar stays
                                // in the same position on every row.
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    Encargos encargo = getTableView().getItems().get(getIndex());
                                    if (encargo.getIdCristal() != 0) {
                                        btnVerDetalles.setVisible(true);
                                    } else {
                                        btnVerDetalles.setVisible(false);
                                    }
                                    setGraphic(pane);
                                }
                            }
                        };
                        return cell;
                    }
                };

        // Configurar doble clic en la fila
        tablaEncargos.setRowFactory(tv -> {
            TableRow<Encargos> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Only a double click on a filled row counts; the isEmpty check stops blank rows
                // below the data from handing a null item to getIdCristal(), and rows without a
                // cristal ignore the click.
                if (event.getClickCount() == 2 && !row.isEmpty()) {
                    Encargos encargo = row.getItem();
                    if (encargo.getIdCristal() != 0) {
                        verDetallesCristal(encargo.getIdCristal());
                    }
                }
            });
            return row;
        });

        columnaAccionesEncargo.setCellFactory(cellFactory);
        // Binds the shared list that cargarDatosEncargos clears and refills.
        tablaEncargos.setItems(listaEncargos);

        // Configurar el botón de nuevo encargo
        nuevoEncargo.setOnAction(event -> abrirVentanaNuevoEncargo());
    }

    /**
     * Opens the cristal detail window as a separate non-modal stage; show() returns at once, so
     * nothing here is reloaded when that window closes. Any exception while loading, including a
     * missing FXML resource, is caught and printed.
     */
    private void verDetallesCristal(int idCristal) {
        try {

            // Compania and siniestro are taken from the text fields as currently typed, which may
            // differ from what was last saved.
            DetallesCristalController detallesCristalController = new DetallesCristalController(idCristal, textFieldCompania.getText(), textFieldSiniestro.getText());

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/DetallesCristal.fxml"));
            // The controller needs constructor arguments, so it is given to the loader before
            // load(); the loader injects the FXML fields into this instance during load.
            fxmlLoader.setController(detallesCristalController); // Configurar el controlador manualmente
            Parent root = fxmlLoader.load();
            Stage stage = new Stage();

            stage.setScene(new Scene(root));
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal dialog prefilled with the current description; showAndWait blocks the caller until it
     * closes. Only Descripcion is updated, so the cristal and state links of the encargo stay as
     * they were.
     */
    private void editarEncargo(Encargos encargo) {
        // Crear una nueva ventana emergente para modificar el encargo
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Modificar Encargo");

        // Crear los campos de entrada para la descripción
        TextField descripcionField = new TextField(encargo.getDescripcion());
        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        // Configurar las acciones de los botones
        guardarButton.setOnAction(event -> {
            String descripcion = descripcionField.getText();

            // An empty description is ignored and the dialog stays open. A null connection or a
            // failed update also leaves it open, with nothing shown beyond the printed error; only
            // a successful update reloads the list and closes the window.
            if (!descripcion.isEmpty()) {
                try (Connection connection = DBHelper.getConnection()) {
                    if (connection != null) {
                        // The row is matched by IdEncargo alone, so the parte filter is not
                        // repeated here.
                        String query = "UPDATE Encargos SET Descripcion = ? WHERE IdEncargo = ?";
                        PreparedStatement preparedStatement = connection.prepareStatement(query);
                        preparedStatement.setString(1, descripcion);
                        preparedStatement.setInt(2, encargo.getIdEncargo());
                        preparedStatement.executeUpdate();

                        // Actualizar la tabla de encargos después de la modificación
                        cargarDatosEncargos();

                        // Cerrar la ventana emergente
                        stage.close();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        // Organizar los componentes en la ventana emergente
        VBox vbox = new VBox(10, descripcionField, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        // Crear la escena y mostrarla
        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Only reached for encargos without a cristal, as the Eliminar handler checks that first. The
     * default OK and Cancel buttons are used, so any answer other than OK, including closing the
     * dialog, deletes nothing.
     */
    private void eliminarEncargo(Encargos encargo) {
        // Mostrar una ventana de confirmación antes de eliminar el encargo
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmar eliminación");
        alert.setHeaderText(null);
        alert.setContentText("¿Estás seguro de que deseas eliminar este encargo?");

        // Mostrar la ventana de diálogo y esperar la respuesta del usuario
        alert.showAndWait().ifPresent(response -> {
            if (response == ButtonType.OK) {
                // Eliminar el encargo de la base de datos si el usuario confirma
                try (Connection connection = DBHelper.getConnection()) {
                    if (connection != null) {
                        // The delete is keyed by IdEncargo; after it the list is reloaded so the
                        // removed row disappears.
                        String query = "DELETE FROM Encargos WHERE IdEncargo = ?";
                        PreparedStatement preparedStatement = connection.prepareStatement(query);
                        preparedStatement.setInt(1, encargo.getIdEncargo());
                        preparedStatement.executeUpdate();

                        // Actualizar la tabla de encargos después de la eliminación
                        cargarDatosEncargos();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            // Si el usuario cancela (No), no se hace nada y la ventana de diálogo se cierra
        });
    }

    /**
     * Modal form for a new encargo of this parte. Only IdParte and Descripcion are inserted, so
     * IdCristal and IdEstado take whatever the table supplies for omitted columns; if that is NULL
     * they read back as 0, and the new row shows '- Sin Realizar -' with deletion allowed.
     */
    private void abrirVentanaNuevoEncargo() {
        // Crear una nueva ventana emergente para ingresar la descripción del nuevo encargo
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Añadir Nuevo Encargo");

        // Crear los campos de entrada para la descripción
        TextField descripcionField = new TextField();
        descripcionField.setPromptText("Descripción");
        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        // Configurar las acciones de los botones
        guardarButton.setOnAction(event -> {
            String descripcion = descripcionField.getText();

            // A blank description is ignored and the form stays open, as in editarEncargo.
            if (!descripcion.isEmpty()) {
                try (Connection connection = DBHelper.getConnection()) {
                    if (connection != null) {
                        String query = "INSERT INTO Encargos (IdParte, Descripcion) VALUES (?, ?)";
                        PreparedStatement preparedStatement = connection.prepareStatement(query);
                        preparedStatement.setInt(1, idParte);
                        preparedStatement.setString(2, descripcion);
                        preparedStatement.executeUpdate();

                        // Actualizar la tabla de encargos después de la inserción
                        cargarDatosEncargos();

                        // Cerrar la ventana emergente
                        stage.close();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        // Organizar los componentes en la ventana emergente
        VBox vbox = new VBox(10, descripcionField, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        // Crear la escena y mostrarla
        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Reads every encargo of this parte together with its cristal columns through a LEFT JOIN, so
     * encargos without a cristal still appear. Query errors are caught and printed here; the
     * declared SQLException can only come from closing the connection.
     */
    private void cargarDatosEncargos() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "SELECT e.*, c.Rotura, c.Material, c.Tipo, c.Construccion, c.Posicion " +
                        "FROM Encargos e " +
                        "LEFT JOIN Cristales c ON e.IdCristal = c.IdCristal " +
                        "WHERE e.IdParte = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();

                // Cleared only after executeQuery has returned, so a query that fails to run keeps
                // the previous rows on screen.
                listaEncargos.clear(); // Limpiar la lista anterior
                while (resultSet.next()) {
                    Encargos encargo = new Encargos();
                    encargo.setIdEncargo(resultSet.getInt("IdEncargo"));
                    encargo.setIdParte(resultSet.getInt("IdParte"));
                    // 0 stands for no cristal throughout this class; getInt returns 0 when the
                    // column is NULL.
                    encargo.setIdCristal(resultSet.getInt("IdCristal"));
                    encargo.setIdEstado(resultSet.getInt("IdEstado"));
                    encargo.setDescripcion(resultSet.getString("Descripcion"));
                    // A non-null Rotura means the join found a cristal, and the five cristal
                    // columns are then joined with single spaces: values A, B, C, D and E give 'A
                    // B C D E'. With no matching cristal the fixed text '- Sin Realizar -' is
                    // shown instead.
                    String descripcionCristal = (resultSet.getString("Rotura") != null) ?
                            resultSet.getString("Rotura") + " " +
                                    resultSet.getString("Material") + " " +
                                    resultSet.getString("Tipo") + " " +
                                    resultSet.getString("Construccion") + " " +
                                    resultSet.getString("Posicion") : "- Sin Realizar -";
                    encargo.setDescripcionCristal(descripcionCristal);

                    listaEncargos.add(encargo);
                }

                tablaEncargos.setItems(listaEncargos);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }
    }

    /**
     * Creates listaAsignaciones and binds it once; cargarDatosAsignaciones only clears and refills
     * it, so this has to run first.
     */
    private void configurarTablaAsignaciones() {
        columnaTrabajador.setCellValueFactory(new PropertyValueFactory<Asignacion, String>("Trabajador"));
        columnaFechaAsignacion.setCellValueFactory(new PropertyValueFactory<Asignacion, String>("FechaAsignacion"));
        listaAsignaciones = FXCollections.observableArrayList();
        tablaAsignaciones.setItems(listaAsignaciones);
    }

    /**
     * Lists every assignment of the parte with the worker's name, joined through a LEFT JOIN on
     * Trabajadores. The shown name is Nombre and Apellidos separated by one space, and Fecha is
     * passed on as the text the driver returns. Query errors are printed; the declared
     * SQLException comes only from closing.
     */
    private void cargarDatosAsignaciones() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "SELECT a.IdAsignacion, a.IdParte, t.Nombre, t.Apellidos, a.Fecha " +
                        "FROM Asignaciones a " +
                        "LEFT JOIN Trabajadores t ON a.IdTrabajador = t.IdTrabajador " +
                        "WHERE a.IdParte = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();

                // Cleared after the query has run, so reloading replaces the rows instead of
                // appending to them.
                listaAsignaciones.clear(); // Limpiar la lista antes de agregar nuevos elementos
                while (resultSet.next()) {
                    Asignacion asignacion = new Asignacion(
                            resultSet.getInt("IdAsignacion"),
                            resultSet.getInt("IdParte"),
                            resultSet.getString("Nombre") + " " + resultSet.getString("Apellidos"),
                            resultSet.getString("Fecha")
                    );
                    listaAsignaciones.add(asignacion);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }
    }

    /**
     * Creates listaEstados and binds it to the table; cargarDatosEstados adds to this list, so it
     * must run after this method.
     */
    private void configurarTablaEstados() {
        columnaEstado.setCellValueFactory(new PropertyValueFactory<EstadoAsignacionModel, String>("estado"));
        columnaFechaEstado.setCellValueFactory(new PropertyValueFactory<EstadoAsignacionModel, String>("fechaEstado"));
        columnaNombreTrabajador.setCellValueFactory(new PropertyValueFactory<EstadoAsignacionModel, String>("nombreTrabajador"));
        listaEstados = FXCollections.observableArrayList();
        tablaEstados.setItems(listaEstados);
    }

    /**
     * Pairs each state of the parte with one assignment and that worker's name, and appends the
     * rows to listaEstados in ascending FechaEstado order. Each assignment made no later than one
     * hour after the state joins as a previous match and each later one as a following match. Per
     * state, ROW_NUMBER then keeps one pair: a previous match before a following one before none,
     * and among equals the smallest gap in seconds between FechaEstado and FechaAsignacion.
     */
    public void cargarDatosEstados() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // Example: a state at 10:00 with assignments at 09:00 and 10:30 and none later.
                // Both fall within 10:00 plus one hour, so both rows are 'Previo'. FechaEstado is
                // the state time plus two hours, 12:00, giving gaps of 10800 and 5400 seconds, so
                // rn = 1 goes to 10:30 and that worker is shown. With only a 12:00 assignment it
                // would join as 'Siguiente' and be chosen. With none, COALESCE gives IdAsignacion
                // 0 and TrabajadorAsignado 0, and the type is 'Sin Asignacion'.
                String query = "WITH EstadoAsignacion AS (\n" +
                        "    SELECT \n" +
                        "        e.IdEstado,\n" +
                        "        e.IdParte,\n" +
                        "        DATE_ADD(e.Fecha, INTERVAL 2 HOUR) AS FechaEstado, -- Sumamos una hora a la fecha\n" +
                        "        e.Estado,\n" +
                        "        COALESCE(a.IdAsignacion, a_siguiente.IdAsignacion, 0) AS IdAsignacion,\n" +
                        "        COALESCE(a.IdTrabajador, a_siguiente.IdTrabajador, 0) AS TrabajadorAsignado,\n" +
                        "        COALESCE(a.Fecha, a_siguiente.Fecha, e.Fecha) AS FechaAsignacion,\n" +
                        "        CASE \n" +
                        "            WHEN a.IdAsignacion IS NOT NULL THEN 'Previo'\n" +
                        "            WHEN a_siguiente.IdAsignacion IS NOT NULL THEN 'Siguiente'\n" +
                        "            ELSE 'Sin Asignacion'\n" +
                        "        END AS TipoAsignacion\n" +
                        "    FROM \n" +
                        "        Estados e\n" +
                        "    LEFT JOIN \n" +
                        "        Asignaciones a \n" +
                        "        ON e.IdParte = a.IdParte \n" +
                        "        AND a.Fecha <= DATE_ADD(e.Fecha, INTERVAL 1 HOUR) -- Comparamos la fecha de asignación con la fecha del estado + 1 hora\n" +
                        "    LEFT JOIN \n" +
                        "        Asignaciones a_siguiente \n" +
                        "        ON e.IdParte = a_siguiente.IdParte \n" +
                        "        AND a_siguiente.Fecha > DATE_ADD(e.Fecha, INTERVAL 1 HOUR) -- Comparamos la fecha de la siguiente asignación con la fecha del estado + 1 hora\n" +
                        "    WHERE \n" +
                        "        e.IdParte = ?\n" +
                        ")\n" +
                        ",\n" +
                        "UltimaAsignacion AS (\n" +
                        "    SELECT \n" +
                        "        ea.*,\n" +
                        "        ROW_NUMBER() OVER (PARTITION BY ea.IdEstado ORDER BY \n" +
                        "            CASE \n" +
                        "                WHEN ea.TipoAsignacion = 'Previo' THEN 1\n" +
                        "                WHEN ea.TipoAsignacion = 'Siguiente' THEN 2\n" +
                        "                ELSE 3\n" +
                        "            END, \n" +
                        "            ABS(TIMESTAMPDIFF(SECOND, ea.FechaEstado, ea.FechaAsignacion))\n" +
                        "        ) AS rn\n" +
                        "    FROM \n" +
                        "        EstadoAsignacion ea\n" +
                        ")\n" +
                        "SELECT \n" +
                        "    ua.IdEstado,\n" +
                        "    ua.IdParte,\n" +
                        "    ua.FechaEstado,\n" +
                        "    ua.Estado,\n" +
                        "    ua.IdAsignacion,\n" +
                        "    CONCAT(t.Nombre, ' ', t.Apellidos) AS NombreTrabajador,\n" +
                        "    ua.FechaAsignacion,\n" +
                        "    ua.TipoAsignacion\n" +
                        "FROM \n" +
                        "    UltimaAsignacion ua\n" +
                        "LEFT JOIN \n" +
                        "    Trabajadores t \n" +
                        "    ON ua.TrabajadorAsignado = t.IdTrabajador\n" +
                        "WHERE \n" +
                        "    ua.rn = 1\n" +
                        "ORDER BY \n" +
                        "    ua.FechaEstado ASC;";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                // The only placeholder is the e.IdParte filter inside the first CTE; the later
                // steps work only on the rows it lets through.
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    EstadoAsignacionModel estadoAsignacion = new EstadoAsignacionModel(
                            resultSet.getInt("IdEstado"),
                            resultSet.getInt("IdParte"),
                            resultSet.getString("FechaEstado"),
                            resultSet.getString("Estado"),
                            resultSet.getInt("IdAsignacion"),
                            resultSet.getString("NombreTrabajador"),
                            resultSet.getString("FechaAsignacion")
                    );
                    listaEstados.add(estadoAsignacion);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }
    }


    /**
     * Binds the contact columns, shows the boolean Principal as 'Sí' or 'No', and adds an action
     * column with edit, delete and mark-as-principal buttons. The table's items are not set here;
     * cargarDatosContactos sets them on each reload.
     */
    private void configurarTablaContactos() {
        columnaTipoContacto.setCellValueFactory(new PropertyValueFactory<ContactosModel, String>("tipo"));
        columnaValorContacto.setCellValueFactory(new PropertyValueFactory<ContactosModel, String>("valor"));
        columnaPrincipal.setCellValueFactory(new PropertyValueFactory<ContactosModel, Boolean>("principal"));

        // Reused cells get their text reset to null when empty or without a value, so a cell moved
        // to a blank row does not keep showing an old 'Sí' or 'No'.
        columnaPrincipal.setCellFactory(column -> new TableCell<ContactosModel, Boolean>() {
            @Override
            protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    setText(item ? "Sí" : "No");
                } else {
                    setText(null);
                }
            }
        });

        Callback<TableColumn<ContactosModel, Void>, TableCell<ContactosModel, Void>> cellFactory =
                new Callback<TableColumn<ContactosModel, Void>, TableCell<ContactosModel, Void>>() {
                    @Override
                    public TableCell<ContactosModel, Void> call(final TableColumn<ContactosModel, Void> param) {
                        final TableCell<ContactosModel, Void> cell = new TableCell<ContactosModel, Void>() {

                            private final Button btnEditar = new Button("Editar");
                            private final Button btnEliminar = new Button("Eliminar");
                            private final Button btnPrincipal = new Button("Principal");
                            private final HBox pane = new HBox(btnEditar, btnEliminar, btnPrincipal);

                            {
                                btnEditar.setOnAction((ActionEvent event) -> {
                                    // As in the encargo cells, the contact is looked up by index
                                    // when the button is clicked, because the cell is reused for
                                    // other rows.
                                    ContactosModel contacto = getTableView().getItems().get(getIndex());
                                    modificarContacto(contacto);
                                });

                                btnEliminar.setOnAction((ActionEvent event) -> {
                                    ContactosModel contacto = getTableView().getItems().get(getIndex());
                                    mostrarConfirmacionEliminacionContacto(contacto);
                                });

                                btnPrincipal.setOnAction((ActionEvent event) -> {
                                    ContactosModel contacto = getTableView().getItems().get(getIndex());
                                    marcarContactoComoPrincipal(contacto);
                                });
                            }

                            @Override
                            public void updateItem(Void item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    setGraphic(pane);
                                    ContactosModel contacto = getTableView().getItems().get(getIndex());
                                    // The Principal button is disabled for the contact already
                                    // flagged in its own Principal column; the flag comes from the
                                    // last reload, so it moves only after cargarDatosContactos
                                    // runs again.
                                    btnPrincipal.setDisable(contacto.getPrincipal());
                                }
                            }
                        };
                        return cell;
                    }
                };

        columnaAccionesContacto.setCellFactory(cellFactory);

        buttonNuevoContacto.setOnAction((ActionEvent event) -> agregarContacto());
    }

    /**
     * Modal form that inserts a contact for the loaded client. Tipo starts as 'Telefono', and the
     * only check is that Valor is not empty. try (connection) closes the already opened connection
     * when the block ends, and only a successful insert reloads the table and closes the form.
     */
    private void agregarContacto() {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Añadir Nuevo Contacto");

        // Crear los controles de entrada del contacto
        ComboBox<String> tipoComboBox = new ComboBox<>();
        tipoComboBox.getItems().addAll("Telefono", "Email");
        tipoComboBox.setValue("Telefono");  // Valor predeterminado

        TextField valorTextField = new TextField();
        valorTextField.setPromptText("Valor");

        CheckBox principalCheckBox = new CheckBox("Principal");

        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        guardarButton.setOnAction(event -> {
            String tipo = tipoComboBox.getValue();
            String valor = valorTextField.getText();
            boolean principal = principalCheckBox.isSelected();

            if (!valor.isEmpty()) {
                Connection connection = DBHelper.getConnection();
                if (connection != null) {
                    try (connection) {
                        String query = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?, ?, ?, ?)";
                        PreparedStatement preparedStatement = connection.prepareStatement(query);
                        // IdCliente comes from clientes, so the new contact belongs to whichever
                        // client cargarDatosCliente loaded.
                        preparedStatement.setInt(1, clientes.getIdClientes());
                        preparedStatement.setString(2, tipo);
                        preparedStatement.setString(3, valor);
                        preparedStatement.setBoolean(4, principal);
                        preparedStatement.executeUpdate();

                        cargarDatosContactos();
                        stage.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        VBox vbox = new VBox(10, tipoComboBox, valorTextField, principalCheckBox, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Reloads all contacts of the loaded client into the shared listaContactos and rebinds it. As
     * in the other loaders, the list is cleared only after the query has run, query errors are
     * printed, and the declared SQLException comes only from closing the connection.
     */
    private void cargarDatosContactos() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "SELECT * FROM Contactos WHERE IdCliente = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                preparedStatement.setInt(1, clientes.getIdClientes());
                ResultSet resultSet = preparedStatement.executeQuery();

                listaContactos.clear();
                while (resultSet.next()) {
                    ContactosModel contacto = new ContactosModel(
                            resultSet.getInt("IdContacto"),
                            resultSet.getInt("IdCliente"),
                            resultSet.getString("Tipo"),
                            resultSet.getString("Valor"),
                            resultSet.getBoolean("Principal")
                    );
                    listaContactos.add(contacto);
                }

                tablaContactos.setItems(listaContactos);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }
    }

    /**
     * Same form as agregarContacto, prefilled from the selected contact, and it updates Tipo,
     * Valor and Principal of that row by IdContacto. An empty Valor keeps the form open and
     * nothing is written.
     */
    private void modificarContacto(ContactosModel contactoSeleccionado) {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Modificar Contacto");

        // Crear los controles de entrada del contacto
        ComboBox<String> tipoComboBox = new ComboBox<>();
        tipoComboBox.getItems().addAll("Telefono", "Email");
        tipoComboBox.setValue(contactoSeleccionado.getTipo());  // Valor actual del contacto

        TextField valorTextField = new TextField(contactoSeleccionado.getValor());

        CheckBox principalCheckBox = new CheckBox("Principal");
        principalCheckBox.setSelected(contactoSeleccionado.getPrincipal());

        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        guardarButton.setOnAction(event -> {
            String tipo = tipoComboBox.getValue();
            String valor = valorTextField.getText();
            boolean principal = principalCheckBox.isSelected();

            if (!valor.isEmpty()) {
                Connection connection = DBHelper.getConnection();
                if (connection != null) {
                    try (connection) {
                        // Principal is written exactly as the checkbox is set, for this row only.
                        String query = "UPDATE Contactos SET Tipo = ?, Valor = ?, Principal = ? WHERE IdContacto = ?";
                        PreparedStatement preparedStatement = connection.prepareStatement(query);
                        preparedStatement.setString(1, tipo);
                        preparedStatement.setString(2, valor);
                        preparedStatement.setBoolean(3, principal);
                        preparedStatement.setInt(4, contactoSeleccionado.getIdContacto());
                        preparedStatement.executeUpdate();

                        cargarDatosContactos();
                        stage.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        VBox vbox = new VBox(10, tipoComboBox, valorTextField, principalCheckBox, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Leaves the chosen contact as the client's only principal one by first clearing every
     * principal flag of that client and then setting it on the chosen row; in the reverse order
     * the first update would clear the new flag as well. Errors, including any from the reload,
     * are printed, and the connection is closed in either case.
     */
    private void marcarContactoComoPrincipal(ContactosModel contacto) {
        // Método para marcar un contacto como principal
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // Primero, desmarcar cualquier contacto principal existente
                String queryDesmarcar = "UPDATE Contactos SET Principal = FALSE WHERE IdCliente = ? AND Principal = TRUE";
                PreparedStatement preparedStatementDesmarcar = connection.prepareStatement(queryDesmarcar);
                // The client id is taken from the contact itself, not from clientes.
                preparedStatementDesmarcar.setInt(1, contacto.getIdCliente());
                preparedStatementDesmarcar.executeUpdate();

                // Luego, marcar el contacto seleccionado como principal
                String queryMarcar = "UPDATE Contactos SET Principal = TRUE WHERE IdContacto = ?";
                PreparedStatement preparedStatementMarcar = connection.prepareStatement(queryMarcar);
                preparedStatementMarcar.setInt(1, contacto.getIdContacto());
                preparedStatementMarcar.executeUpdate();

                // Recargar los datos de la tabla
                cargarDatosContactos();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Custom Sí and No buttons replace the default OK and Cancel, so the result is compared with
     * buttonTypeYes. No carries CANCEL_CLOSE, which lets closing the window count as No.
     */
    private void mostrarConfirmacionEliminacionContacto(ContactosModel contacto) {
        // Método para mostrar una ventana de confirmación antes de eliminar el contacto
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmación de eliminación");
        alert.setHeaderText("¿Estás seguro de que deseas eliminar este contacto?");
        alert.setContentText("Contacto: " + contacto.getValor());

        ButtonType buttonTypeYes = new ButtonType("Sí");
        ButtonType buttonTypeNo = new ButtonType("No", ButtonBar.ButtonData.CANCEL_CLOSE);
        alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo);

        alert.showAndWait().ifPresent(response -> {
            if (response == buttonTypeYes) {
                eliminarContacto(contacto);
            }
        });
    }

    /**
     * Deletes by IdContacto and reloads. If the deleted contact was the principal one, no other
     * contact is flagged in its place.
     */
    private void eliminarContacto(ContactosModel contacto) {
        // Método para eliminar un contacto
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "DELETE FROM Contactos WHERE IdContacto = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                preparedStatement.setInt(1, contacto.getIdContacto());
                preparedStatement.executeUpdate();

                // Recargar los datos de la tabla
                cargarDatosContactos();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the address columns and an action column whose Principal button changes the parte, not
     * the address row: the principal address is the IdDireccion held in partes and stored in
     * Partes. As with contacts, the items are set by cargarDatosDirecciones on each reload.
     */
    private void configurarTablaDirecciones() {
        // Configurar las columnas de la tabla
        columnaDireccion.setCellValueFactory(new PropertyValueFactory<>("direccion"));
        columnaCodigoPostal.setCellValueFactory(new PropertyValueFactory<>("codigoPostal"));
        columnaPoblacion.setCellValueFactory(new PropertyValueFactory<>("poblacion"));

        // Configurar la columna de acciones
        Callback<TableColumn<DireccionModel, Void>, TableCell<DireccionModel, Void>> cellFactory =
                new Callback<TableColumn<DireccionModel, Void>, TableCell<DireccionModel, Void>>() {
                    @Override
                    public TableCell<DireccionModel, Void> call(final TableColumn<DireccionModel, Void> param) {
                        final TableCell<DireccionModel, Void> cell = new TableCell<DireccionModel, Void>() {

                            private final Button btnEditarDir = new Button("Editar");
                            private final Button btnEliminarDir = new Button("Eliminar");
                            private final Button btnPrincipalDir = new Button("Principal");
                            private final HBox pane = new HBox(btnEditarDir, btnEliminarDir, btnPrincipalDir);

                            {
                                btnEditarDir.setOnAction((ActionEvent event) -> {
                                    DireccionModel direccion = getTableView().getItems().get(getIndex());
                                    editarDireccion(direccion);
                                });

                                btnEliminarDir.setOnAction((ActionEvent event) -> {
                                    DireccionModel direccion = getTableView().getItems().get(getIndex());
                                    mostrarConfirmacionEliminacionDireccion(direccion);
                                });

                                // Marking an address principal saves the whole parte through
                                // modificarParte and then reloads the addresses, so each cell runs
                                // updateItem again and the disabled Principal button moves to the
                                // new row. A SQLException leaves the click handler wrapped in a
                                // RuntimeException.
                                btnPrincipalDir.setOnAction((ActionEvent event) -> {
                                    DireccionModel direccion = getTableView().getItems().get(getIndex());
                                    try {
                                        marcarDireccionComoPrincipal(direccion);
                                        cargarDatosDirecciones();
                                    } catch (SQLException e) {
                                        throw new RuntimeException(e);
                                    }
                                });
                            }

                            @Override
                            public void updateItem(Void item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    DireccionModel direccion = getTableView().getItems().get(getIndex());
                                    // Whether this row is principal is worked out from partes on
                                    // every update, so it follows the in-memory parte rather than
                                    // a fresh read from the database.
                                    boolean esPrincipal = comprobarDireccionPrincipal(direccion);
                                    btnPrincipalDir.setDisable(esPrincipal);
                                    setGraphic(pane);
                                }
                            }
                        };
                        return cell;
                    }
                };

        columnaAcciones.setCellFactory(cellFactory);

        // Configurar el evento del botón nueva dirección
        buttonNuevaDireccion.setOnAction((ActionEvent event) -> agregarDireccion());
    }

    /**
     * Modal form that inserts a new address for the loaded client. No field is required, so blank
     * text fields are stored as empty strings. The form closes once the insert has gone through;
     * after a SQL error or with a null connection it stays open.
     */
    private void agregarDireccion() {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Agregar Nueva Dirección");

        // Crear los campos de entrada
        TextField direccionField = new TextField();
        direccionField.setPromptText("Dirección");
        TextField codigoPostalField = new TextField();
        codigoPostalField.setPromptText("Código Postal");
        TextField poblacionField = new TextField();
        poblacionField.setPromptText("Población");

        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        guardarButton.setOnAction(event -> {
            String direccion = direccionField.getText();
            String codigoPostal = codigoPostalField.getText();
            String poblacion = poblacionField.getText();

            Connection connection = DBHelper.getConnection();
            if (connection != null) {
                try {
                    String query = "INSERT INTO Direcciones (IdCliente, Direccion, CodigoPostal, Poblacion) VALUES (?, ?, ?, ?)";
                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                    // As with contacts, the address is attached to the client in clientes, not to
                    // the parte; it becomes the parte's address only through the Principal button.
                    preparedStatement.setInt(1, clientes.getIdClientes());
                    preparedStatement.setString(2, direccion);
                    preparedStatement.setString(3, codigoPostal);
                    preparedStatement.setString(4, poblacion);
                    preparedStatement.executeUpdate();

                    // Actualizar la tabla de direcciones después de la inserción
                    cargarDatosDirecciones();

                    stage.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        VBox vbox = new VBox(10, direccionField, codigoPostalField, poblacionField, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Reloads the client's addresses into the shared listaDirecciones and rebinds it. Query errors
     * are printed, and the declared SQLException comes only from closing the connection.
     */
    private void cargarDatosDirecciones() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "SELECT * FROM Direcciones WHERE IdCliente = ?";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, clientes.getIdClientes());
                ResultSet rs = ps.executeQuery();

                listaDirecciones.clear();
                while (rs.next()) {
                    // Poblacion is passed fourth and CodigoPostal fifth, the opposite of their
                    // order in the table view and in the INSERT; keep this argument order in step
                    // with DireccionModel's constructor.
                    DireccionModel direccion = new DireccionModel(
                            rs.getInt("IdDireccion"),
                            rs.getInt("IdCliente"),
                            rs.getString("Direccion"),
                            rs.getString("Poblacion"),
                            rs.getString("CodigoPostal")
                    );
                    listaDirecciones.add(direccion);
                }

                tablaDirecciones.setItems(listaDirecciones);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }
    }

    /**
     * An address is principal when its id equals the IdDireccion held in partes. After
     * eliminarDireccion resets that to 0, no row matches unless one has id 0.
     */
    private boolean comprobarDireccionPrincipal(DireccionModel direccionModel) {
        return direccionModel.getIdDireccion() == partes.getIdDireccion();
    }

    /**
     * Updates the three text columns of the address by IdDireccion and reloads. As in
     * agregarDireccion nothing is validated and the dialog stays open after a failure. Which
     * address is principal does not change, since that is kept in Partes.
     */
    private void editarDireccion(DireccionModel direccion) {

        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Modificar Dirección");

        // Crear los campos de entrada
        TextField direccionField = new TextField(direccion.getDireccion());
        TextField codigoPostalField = new TextField(direccion.getCodigoPostal());
        TextField poblacionField = new TextField(direccion.getPoblacion());

        Button guardarButton = new Button("Guardar");
        Button cancelarButton = new Button("Cancelar");

        guardarButton.setOnAction(event -> {
            String nuevaDireccion = direccionField.getText();
            String nuevoCodigoPostal = codigoPostalField.getText();
            String nuevaPoblacion = poblacionField.getText();

            Connection connection = DBHelper.getConnection();
            if (connection != null) {
                try {
                    String query = "UPDATE Direcciones SET Direccion = ?, CodigoPostal = ?, Poblacion = ? WHERE IdDireccion = ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                    preparedStatement.setString(1, nuevaDireccion);
                    preparedStatement.setString(2, nuevoCodigoPostal);
                    preparedStatement.setString(3, nuevaPoblacion);
                    preparedStatement.setInt(4, direccion.getIdDireccion());
                    preparedStatement.executeUpdate();

                    // Actualizar la tabla de direcciones después de la modificación
                    cargarDatosDirecciones();

                    stage.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        cancelarButton.setOnAction(event -> stage.close());

        VBox vbox = new VBox(10, direccionField, codigoPostalField, poblacionField, guardarButton, cancelarButton);
        vbox.setPadding(new Insets(10));

        Scene scene = new Scene(vbox, 300, 200);
        stage.setScene(scene);
        stage.showAndWait();
    }

    /**
     * Sets the new id on partes and saves through modificarParte, which first copies the compania,
     * siniestro and comentario fields into partes, so any unsaved edits in those fields are
     * written as well. A failing save is passed to the caller, and partes keeps the new id.
     */
    private void marcarDireccionComoPrincipal(DireccionModel direccion) throws SQLException {
        // Método para marcar una dirección como principal
        partes.setIdDireccion(direccion.getIdDireccion());
        modificarParte();
    }

    /**
     * Same Sí/No confirmation as for contacts; only Sí leads to the delete.
     */
    private void mostrarConfirmacionEliminacionDireccion(DireccionModel direccion) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmación de eliminación");
        alert.setHeaderText("¿Estás seguro de que deseas eliminar esta dirección?");
        alert.setContentText("Dirección: " + direccion.getDireccion());

        ButtonType buttonTypeYes = new ButtonType("Sí");
        ButtonType buttonTypeNo = new ButtonType("No", ButtonBar.ButtonData.CANCEL_CLOSE);
        alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo);

        alert.showAndWait().ifPresent(response -> {
            if (response == buttonTypeYes) {
                eliminarDireccion(direccion);
            }
        });
    }

    /**
     * Deletes the address and reloads. If the deleted row was the principal address, it then sets
     * partes to 0 and saves the parte, which also writes the current parte text fields. The
     * principal check reads the in-memory partes, so it has to come before IdDireccion is changed.
     * A failing parte save is caught here and printed.
     */
    private void eliminarDireccion(DireccionModel direccion) {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "DELETE FROM Direcciones WHERE IdDireccion = ?";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, direccion.getIdDireccion());
                ps.executeUpdate();

                // Recargar los datos de la tabla después de la eliminación
                cargarDatosDirecciones();
                // Si la dirección eliminada es la principal, actualizar el campo IdDireccion en Partes
                if (comprobarDireccionPrincipal(direccion)) {
                    partes.setIdDireccion(0);
                    modificarParte();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies only the three editable texts into the form; the ids and FechaAlta stay in partes and
     * are not shown.
     */
    private void setTextVistaPartes(PartesModel partes) {
        textFieldCompania.setText(partes.getCompania());
        textFieldSiniestro.setText(partes.getSiniestro());
        textAreaComentario.setText(partes.getComentario());
    }

    /**
     * Reverse copy, run by modificarParte before every save, so what is in the form replaces any
     * compania, siniestro or comentario set on partes elsewhere.
     */
    private void getTextVistaPartes() {
        partes.setCompania(textFieldCompania.getText());
        partes.setSiniestro(textFieldSiniestro.getText());
        partes.setComentario(textAreaComentario.getText());
    }

    /**
     * Loads the parte row into partes and the form. If no row has this id, partes keeps its
     * initial values and the fields stay as they were, and a later save matches no row. Query
     * errors are printed; the declared SQLException comes only from closing the connection.
     */
    private void cargarDatosParte() throws SQLException {

        Connection connection = DBHelper.getConnection();

        if (connection != null) {

            try {

                PreparedStatement ps = connection.prepareStatement("SELECT * FROM Partes WHERE IdParte = ?");
                ps.setInt(1, idParte);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {

                    partes.setIdParte(rs.getInt("IdParte"));
                    partes.setIdClientes(rs.getInt("IdCliente"));
                    // getInt gives 0 for NULL ids, and modificarParte later writes that 0 back as
                    // a number, not as NULL.
                    partes.setIdDireccion(rs.getInt("IdDireccion"));
                    partes.setIdAsignacion(rs.getInt("IdAsignacion"));
                    partes.setIdEstado(rs.getInt("IdEstado"));
                    partes.setCompania(rs.getString("Compania"));
                    partes.setSiniestro(rs.getString("Siniestro"));
                    partes.setComentario(rs.getString("Comentario"));
                    partes.setFechaAlta(rs.getString("FechaAlta"));

                    setTextVistaPartes(partes);

                }

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            } finally {
                connection.close();
            }

        }

    }

    /**
     * Writes every column it manages from partes in a single UPDATE keyed by idParte, after
     * pulling the latest text from the form. FechaAlta is loaded but never written back. With a
     * null connection the save is skipped and no error is raised.
     */
    private void modificarParte() throws SQLException {

        getTextVistaPartes();

        Connection connection = DBHelper.getConnection();

        if (connection != null) {

            try {

                String updateQuery = " UPDATE Partes SET IdCliente = ?, IdDireccion = ?, "
                        + " IdAsignacion = ?, IdEstado = ?, "
                        + " Compania = ?, Siniestro = ?, "
                        + " Comentario = ? "
                        + " WHERE IdParte = ?; ";

                PreparedStatement ps = connection.prepareStatement(updateQuery);
                ps.setInt(1, partes.getIdClientes());
                ps.setInt(2, partes.getIdDireccion());
                ps.setInt(3, partes.getIdAsignacion());
                ps.setInt(4, partes.getIdEstado());
                ps.setString(5, partes.getCompania());
                ps.setString(6, partes.getSiniestro());
                ps.setString(7, partes.getComentario());
                ps.setInt(8, idParte);
                ps.execute();

            } catch (SQLException throwables) {
                // Printed and passed on, so the caller knows the parte was not saved.
                throwables.printStackTrace();
                throw throwables;
            } finally {
                connection.close();
            }

        }

    }

    /**
     * Fills the client form from clientes; used right after the client row is read.
     */
    private void setTextVistaClientes() {
        nombreClienteField.setText(clientes.getNombre());
        apellidosClienteField.setText(clientes.getApellidos());
        razonSocialClienteField.setText(clientes.getRazonSocial());
    }

    /**
     * Copies the client form back into clientes, run before each client save.
     */
    private void getTextVistaClientes() {
        clientes.setNombre(nombreClienteField.getText());
        clientes.setApellidos(apellidosClienteField.getText());
        clientes.setRazonSocial(razonSocialClienteField.getText());
    }

    /**
     * Finds the client through the join on the parte's IdCliente, so the result is whichever
     * client the Partes row points to at load time. With no match, clientes keeps its initial
     * values and the address and contact queries use that id.
     */
    private void cargarDatosCliente() throws SQLException {

        Connection connection = DBHelper.getConnection();

        if (connection != null) {

            try {

                PreparedStatement preparedStatement = connection.prepareStatement("SELECT c.* FROM Partes p JOIN Clientes c on c.IdCliente = p.IdCliente WHERE IdParte = ?");
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();

                if (resultSet.next()) {

                    clientes.setIdClientes(resultSet.getInt("IdCliente"));
                    clientes.setNombre(resultSet.getString("Nombre"));
                    clientes.setApellidos(resultSet.getString("Apellidos"));
                    clientes.setRazonSocial(resultSet.getString("RazonSocial"));

                    setTextVistaClientes();

                }

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            } finally {
                connection.close();
            }

        }

    }

    /**
     * Saves the name, surname and razón social of the loaded client by IdCliente after reading the
     * form; contacts and addresses are not touched. With a null connection the save is skipped
     * silently.
     */
    private void modificarCliente() throws SQLException {

        getTextVistaClientes();

        Connection connection = DBHelper.getConnection();

        if (connection != null) {

            try {

                String updateQuery = " UPDATE Clientes SET Nombre = ?, Apellidos = ?, RazonSocial = ?"
                        + " WHERE IdCliente = ?; ";

                PreparedStatement ps = connection.prepareStatement(updateQuery);
                ps.setString(1, clientes.getNombre());
                ps.setString(2, clientes.getApellidos());
                ps.setString(3, clientes.getRazonSocial());
                ps.setInt(4, clientes.getIdClientes());
                ps.execute();

            } catch (SQLException throwables) {
                // Printed and passed on, so the caller knows the client was not saved.
                throwables.printStackTrace();
                throw throwables;
            } finally {
                connection.close();
            }

        }

    }

    /**
     * Checked SQL errors are rethrown unchecked. The save methods print query errors and pass them
     * on here.
     */
    private void configurarBotones() {
        // The wrapping is needed because an EventHandler lambda may not throw a checked
        // SQLException.
        guardarDatosParte.setOnAction(event -> {
            try {
                modificarParte();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        guardarDatosCliente.setOnAction(event -> {
            try {
                modificarCliente();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

}
