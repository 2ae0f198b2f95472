/*
 * Shows the open partes in an editable, searchable JavaFX table and opens the other windows from
 * it. initialize() builds the spinner, buttons and columns. A background task then reads the basic
 * rows with cargarListaInicial(), which starts a second thread that fills in client, address,
 * state, assignment, PDF and order details on the same PartesModel objects and then repaints the
 * table. partesModelObservableList is the shared source, and the table shows it through a
 * FilteredList for the search box and a SortedList bound to the column sort. Edits in the state
 * and assignment columns are written straight to the database, and PdfButtonCell calls back into
 * gestionarNombreArchivo() and actualizarEstadoPdfDescargado().
 */
package renratec.programagruposami.Controllers;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Models.EstadosModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Models.Trabajadores;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.ExcelListado;
import renratec.programagruposami.Utils.ListaEstados;

public class ListadoGeneralController extends Application {
    @FXML
    public Label totalPartes;
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private TableView<PartesModel> tablax;
    @FXML
    private TableColumn<PartesModel, Integer> tablaId;
    @FXML
    private TableColumn<PartesModel, String> tablaCompania;
    @FXML
    private TableColumn<PartesModel, String> tablaSiniestro;
    @FXML
    private TableColumn<PartesModel, String> tablaNombre;
    @FXML
    private TableColumn<PartesModel, String> tablaApellidos;
    @FXML
    private TableColumn<PartesModel, String> tablaDireccion;
    @FXML
    private TableColumn<PartesModel, String> tablaPoblacion;
    @FXML
    private TableColumn<PartesModel, String> tablaEncargo;
    @FXML
    private TableColumn<PartesModel, String> tablaEstado;
    @FXML
    private TableColumn<PartesModel, Trabajadores> tablaAsignacion;
    @FXML
    private TableColumn<PartesModel, Integer> columnaPdf;
    @FXML
    private TableColumn<PartesModel, String> tablaFechaEntrada;
    @FXML
    private TableColumn<PartesModel, String> tablaComentario;
    @FXML
    private TextField textBusqueda;
    @FXML
    private Label labelNovedades;
    @FXML
    private Button botonNuevoParte;
    @FXML
    private Button botonAsignarPartes;
    @FXML
    private Button botonImprimirLista;
    @FXML
    private Button botonCristalSinParte;
    @FXML
    private Button botonRecargarLista;
    /**
     * configurarSpinner() replaces this with a new indicator added to anchorPane, so any spinner
     * declared in the FXML is not the one shown or hidden.
     */
    @FXML
    private ProgressIndicator spinner;
    /**
     * Backing list for the table. Rows are replaced only on the FX thread (clear in a runLater,
     * setAll in succeeded()), while the detail thread changes fields of the rows already in it.
     */
    ObservableList<PartesModel> partesModelObservableList = FXCollections.observableArrayList();
    /**
     * Row count of the last cargarListaInicial() query. It is written on the loading thread and
     * read in succeeded().
     */
    int total = 0;

    public static void main(String[] args) {
        launch();
    }

    @Override
    public void start(Stage stage) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(ListadoGeneralController.class.getClassLoader().getResource("listadoGeneral.fxml"));
            Scene scene = new Scene(fxmlLoader.load());
            stage.setTitle("Cristalerías Modelo");
            stage.setScene(scene);
            stage.setMaximized(true);
            stage.show();
        } catch (Exception e) {
            // If the window cannot be built, the message is shown and the whole application exits.
            JOptionPane.showMessageDialog(null, "Error inesperado al cargar la aplicación.\n " + e.getMessage());
            Platform.exit();
        }
    }
    /**
     * Order matters here. The table must hold the base list before configurarBusqueda() wraps that
     * same list, and the spinner must exist before cargarDatosEnSegundoPlano() makes it visible.
     * Loading may start before the search is set up because the filtered and sorted views follow
     * later changes to the list.
     */
    public void initialize() throws SQLException {

        configurarSpinner();

        configurarBotones();

        configurarTabla();

        cargarDatosEnSegundoPlano();

        configurarBusqueda();
    }



    private void configurarBusqueda() {

        // The predicate p -> true shows every row until the first keystroke.
        FilteredList<PartesModel> filteredData = new FilteredList<>(partesModelObservableList, p -> true);


        textBusqueda.textProperty().addListener((observable, oldValue, newValue) -> {
            // The predicate is replaced on every change of the search text. It is a
            // case-insensitive substring match on company, claim, name, surname, address and town
            // only. State, assignment, order and comment are not searched. A name or address still
            // empty (null), before the background fill or with no client or address, does not match.
            filteredData.setPredicate(parte -> {

                // Clearing the box brings back all rows.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }


                String lowerCaseFilter = newValue.toLowerCase();


                // Company and claim are read without a null check, so each parte must have both
                // set, or the filter throws.
                if (parte.getCompania().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (parte.getSiniestro().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (parte.getNombre() != null && parte.getNombre().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (parte.getApellidos() != null && parte.getApellidos().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (parte.getDireccion() != null && parte.getDireccion().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (parte.getPoblacion() != null && parte.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });
        });


        // The SortedList takes the table's comparator, so header clicks and the sort done in
        // succeeded() reorder the filtered rows.
        SortedList<PartesModel> sortedData = new SortedList<>(filteredData);


        sortedData.comparatorProperty().bind(tablax.comparatorProperty());


        // Replaces the plain list set in configurarTabla().
        tablax.setItems(sortedData);
    }

    /**
     * Runs on the loading thread. It reads only the Partes columns and counts rows into total. It
     * then hands the same PartesModel objects to cargarDetallesPartes(), which fills in the rest
     * later, so rows can appear before their details.
     */
    public ObservableList<PartesModel> cargarListaInicial() throws SQLException {
        ObservableList<PartesModel> lista = FXCollections.observableArrayList();
        Map<Integer, PartesModel> partesMap = new HashMap<>();

        try (Connection connection = DBHelper.getConnection()) {
            if (connection != null) {
                // With no matching Estados row, the LEFT JOIN gives a null Estado, which fails the
                // <> test. Such a parte is listed only if its IdEstado or IdAsignacion is 0. A
                // Finalizado parte is also listed while either id is 0.
                String query = "SELECT p.* FROM Partes p LEFT JOIN Estados e ON p.IdEstado = e.IdEstado WHERE e.Estado <> 'Finalizado' OR p.IdEstado = '0' OR p.IdAsignacion = '0' ORDER BY p.IdParte DESC";
                PreparedStatement ps = connection.prepareStatement(query);
                ResultSet rs = ps.executeQuery();
                // Reset before counting, so a reload does not add to the previous total.
                total = 0;
                while (rs.next()) {
                    total++;
                    int idParte = rs.getInt("IdParte");
                    PartesModel parte = new PartesModel();
                    parte.setIdParte(idParte);
                    parte.setIdClientes(rs.getInt("IdCliente"));
                    parte.setIdDireccion(rs.getInt("IdDireccion"));
                    parte.setIdAsignacion(rs.getInt("IdAsignacion"));
                    parte.setIdEstado(rs.getInt("IdEstado"));
                    parte.setCompania(rs.getString("Compania"));
                    parte.setSiniestro(rs.getString("Siniestro"));
                    parte.setFechaAlta(rs.getString("FechaAlta"));
                    parte.setComentario(rs.getString("Comentario"));
                    // Keyed by IdParte so the detail queries can find each row. A HashMap does not
                    // keep the ORDER BY, so the displayed order comes from the sort in
                    // succeeded().
                    partesMap.put(idParte, parte);
                }
            }
        }

        lista.addAll(partesMap.values());

        // Clientes, direcciones, estados, etc. se completan en segundo plano (sin partes no hay nada que completar)
        if (!partesMap.isEmpty()) {
            cargarDetallesPartes(partesMap);
        }

        return lista;
    }

    /**
     * Runs six queries on its own thread, one per detail table. Each is limited to the listed
     * IdParte values and uses LEFT JOIN, so every parte yields at least one row. Results are
     * written into the map's PartesModel objects, which are already in the list, and one table
     * refresh is posted at the end. An SQL error ends the task without any dialog.
     */
    private void cargarDetallesPartes(Map<Integer, PartesModel> partesMap) {
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws SQLException {
                try (Connection connection = DBHelper.getConnection()) {
                    if (connection != null) {
                        // The ids are joined into the SQL text rather than bound as parameters,
                        // the same as in the five queries below.
                        String queryClientes = "SELECT p.IdParte, c.* FROM Partes p " +
                                "LEFT JOIN Clientes c ON p.IdCliente = c.IdCliente " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";
                        PreparedStatement psClientes = connection.prepareStatement(queryClientes);
                        ResultSet rsClientes = psClientes.executeQuery();

                        while (rsClientes.next()) {
                            int idParte = rsClientes.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);
                            // A client with an empty Nombre is shown by its RazonSocial, with
                            // Apellidos left blank. With no client row the name stays empty (null).
                            if (rsClientes.getString("Nombre") == null || rsClientes.getString("Nombre").isEmpty()) {
                                parte.setNombre(rsClientes.getString("RazonSocial"));
                                parte.setApellidos("");
                            } else {
                                parte.setNombre(rsClientes.getString("Nombre"));
                                parte.setApellidos(rsClientes.getString("Apellidos"));
                            }
                        }

                        String queryDirecciones = "SELECT p.IdParte, d.* FROM Partes p " +
                                "LEFT JOIN Direcciones d ON p.IdDireccion = d.IdDireccion " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";
                        PreparedStatement psDirecciones = connection.prepareStatement(queryDirecciones);
                        ResultSet rsDirecciones = psDirecciones.executeQuery();

                        while (rsDirecciones.next()) {
                            int idParte = rsDirecciones.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);
                            // With no matching Direcciones row, both address and town are set to
                            // null, so the search skips them for that parte.
                            parte.setDireccion(rsDirecciones.getString("Direccion"));
                            parte.setPoblacion(rsDirecciones.getString("Poblacion"));
                        }

                        String queryEstados = "SELECT p.IdParte, e.Estado FROM Partes p " +
                                "LEFT JOIN Estados e ON p.IdEstado = e.IdEstado " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";
                        PreparedStatement psEstados = connection.prepareStatement(queryEstados);
                        ResultSet rsEstados = psEstados.executeQuery();

                        while (rsEstados.next()) {
                            int idParte = rsEstados.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);
                            String estado = rsEstados.getString("Estado");

                            if (estado != null && !estado.isEmpty()) {
                                parte.setEstado(estado);
                            } else {
                                parte.setEstado(" - Sin Estado - ");
                            }
                        }

                        String queryAsignaciones = "SELECT p.IdParte, a.IdTrabajador, t.Usuario " +
                                "FROM Partes p " +
                                "LEFT JOIN Asignaciones a ON p.IdAsignacion = a.IdAsignacion " +
                                "LEFT JOIN Trabajadores t ON a.IdTrabajador = t.IdTrabajador " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";

                        PreparedStatement psAsignaciones = connection.prepareStatement(queryAsignaciones);
                        ResultSet rsAsignaciones = psAsignaciones.executeQuery();

                        while (rsAsignaciones.next()) {
                            int idParte = rsAsignaciones.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);
                            Trabajadores trabajador;

                            if (rsAsignaciones.getString("Usuario") == null || rsAsignaciones.getString("Usuario").isEmpty()) {
                                // Placeholder worker with id 0 for a parte with no assignment or
                                // no user name. Choosing it later in the column writes id 0.
                                trabajador = new Trabajadores(0, " - Sin Asignacion - ");
                            } else {
                                trabajador = new Trabajadores(rsAsignaciones.getInt("IdTrabajador"), rsAsignaciones.getString("Usuario"));
                            }

                            parte.setAsignacion(trabajador);
                        }

                        String queryMediciones = "SELECT p.IdParte, m.* FROM Partes p " +
                                "LEFT JOIN Mediciones m ON p.IdParte = m.IdParte " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";
                        PreparedStatement psMediciones = connection.prepareStatement(queryMediciones);

                        ResultSet rsMediciones = psMediciones.executeQuery();

                        while (rsMediciones.next()) {

                            int idParte = rsMediciones.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);

                           // 2 = el parte no tiene medición, no hay PDF que generar
                           if (rsMediciones.getInt("IdMedicion") != 0 ) {
                                parte.setDescargado(rsMediciones.getInt("PdfDescargado"));
                           } else {
                                parte.setDescargado(2);
                           }

                        }

                        String queryEncargos = "SELECT p.IdParte, e.Descripcion FROM Partes p " +
                                "LEFT JOIN Encargos e ON p.IdParte = e.IdParte " +
                                "WHERE p.IdParte IN (" + obtenerIdsPartes(partesMap) + ")";
                        PreparedStatement psEncargos = connection.prepareStatement(queryEncargos);
                        ResultSet rsEncargos = psEncargos.executeQuery();

                        while (rsEncargos.next()) {
                            int idParte = rsEncargos.getInt("IdParte");
                            PartesModel parte = partesMap.get(idParte);
                            // Each reload builds new PartesModel objects, so descriptions do not
                            // pile up across reloads. For example, encargos A and B give "A\nB". A
                            // parte with no encargo gets null.
                            String descripcionAnterior = parte.getDescripcion();
                            String nuevaDescripcion = rsEncargos.getString("Descripcion");

                            // Varios encargos de un mismo parte se muestran en líneas separadas
                            if (descripcionAnterior != null && !descripcionAnterior.isEmpty()) {
                                parte.setDescripcion(descripcionAnterior + "\n" + nuevaDescripcion);
                            } else {
                                parte.setDescripcion(nuevaDescripcion);
                            }
                        }

                        // Repaints once, after all six queries, so the cells pick up the filled-in
                        // details.
                        Platform.runLater(() -> tablax.refresh());
                    }
                }
                return null;
            }
        };

        new Thread(task).start();
    }

    /**
     * Joins the map keys with commas in the map's own order, for example keys 12, 5 and 30 give
     * "12,5,30". An empty map would leave an empty IN list, which the caller prevents.
     */
    private String obtenerIdsPartes(Map<Integer, PartesModel> partesMap) {
        return partesMap.keySet().stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Shows the spinner and runs the load on a new thread, while succeeded() and failed() run on
     * the FX thread. Start-up and the reload button both use it, and each call starts its own
     * task.
     */
    private void cargarDatosEnSegundoPlano() {
        Task<ObservableList<PartesModel>> task = new Task<>() {
            @Override
            protected ObservableList<PartesModel> call() throws Exception {
                // The list and the table belong to the FX thread, so they are emptied there.
                Platform.runLater(() -> {
                    partesModelObservableList.clear();

                    tablax.refresh();
                });

                // Runs on the task thread, so the database work stays off the FX thread.
                return cargarListaInicial();
            }

            @Override
            protected void succeeded() {
                super.succeeded();
                // Replaces the contents in one change, so the filtered and sorted views update
                // once.
                partesModelObservableList.setAll(getValue());
                spinner.setVisible(false);
                totalPartes.setText("Total partes: " + total);
                // FechaAlta is a String column, so the descending order is by text. It matches
                // date order only if the stored format sorts that way.
                tablaFechaEntrada.setSortType(TableColumn.SortType.DESCENDING);
                tablax.getSortOrder().clear();
                tablax.getSortOrder().add(tablaFechaEntrada);
                tablax.sort();
                tablax.refresh();
            }

            @Override
            protected void failed() {
                super.failed();
                spinner.setVisible(false);
                Throwable e = getException();
                // A load error leaves the list empty, since it was cleared at the start of call().
                JOptionPane.showMessageDialog(null, "Error al cargar los datos: " + e.getMessage());
            }
        };

        spinner.setVisible(true);
        new Thread(task).start();
    }

    private void configurarBotones() {


        botonNuevoParte.setOnAction(event -> {
            try {
                NuevoParte();
            } catch (IOException e) {
                // An error while loading or showing the Nuevo Parte window is reported in a dialog
                // instead of reaching the FX thread.
                JOptionPane.showMessageDialog(null, "Error relacionado con la ventana Nuevo Parte.\n " + e);
            }
        });

        botonAsignarPartes.setOnAction(event -> {
            try {
                AsignarParte();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Error relacionado con la ventana Asignar Partes.\n " + e.getMessage());

            }
        });

        // Export errors are handled inside the task, which shows them on the button label.
        botonImprimirLista.setOnAction(event -> ImprimirListaEnSegundoPlano());

        botonCristalSinParte.setOnAction(event -> {
            try {
                PendienteParte();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Error relacionado con la ventana Cristales sin parte.\n " + e.getMessage());

            }
        });

        // The try only covers starting the task. Load errors are reported by the task's failed().
        botonRecargarLista.setOnAction(event -> {
            try {
                cargarDatosEnSegundoPlano();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Error al recargar el listado.\n " + e.getMessage());
            }
        });
    }


    private void configurarTabla() {

        // Choices for the two combo-box columns, taken once when the table is built.
        ObservableList<String> estadosList = FXCollections.observableArrayList(ListaEstados.EstadosOficina);
        ObservableList<Trabajadores> trabajadoresList = FXCollections.observableArrayList(Trabajadores.listadoTrabajadores());

        // Needed for the ComboBoxTableCell columns to accept edits.
        tablax.setEditable(true);

        tablaId.setCellValueFactory(new PropertyValueFactory<>("IdParte"));
        tablaNombre.setCellValueFactory(new PropertyValueFactory<>("Nombre"));
        tablaApellidos.setCellValueFactory(new PropertyValueFactory<>("Apellidos"));
        tablaCompania.setCellValueFactory(new PropertyValueFactory<>("Compania"));
        tablaSiniestro.setCellValueFactory(new PropertyValueFactory<>("Siniestro"));
        tablaDireccion.setCellValueFactory(new PropertyValueFactory<>("Direccion"));
        tablaPoblacion.setCellValueFactory(new PropertyValueFactory<>("Poblacion"));
        tablaFechaEntrada.setCellValueFactory(new PropertyValueFactory<>("FechaAlta"));
        tablaEncargo.setCellValueFactory(new PropertyValueFactory<>("Descripcion"));
        columnaPdf.setCellValueFactory(new PropertyValueFactory<>("Descargado"));
        tablaComentario.setCellValueFactory(new PropertyValueFactory<>("Comentario"));

        tablaEstado.setCellValueFactory(new PropertyValueFactory<>("Estado"));
        tablaEstado.setCellFactory(ComboBoxTableCell.forTableColumn(estadosList));

        tablaAsignacion.setCellValueFactory(new PropertyValueFactory<>("Asignacion"));
        tablaAsignacion.setCellFactory(ComboBoxTableCell.forTableColumn(trabajadoresList));

        // The row is updated in memory first, then the database is updated with the chosen state
        // text.
        tablaEstado.setOnEditCommit(event -> {
            PartesModel parte = event.getRowValue();
            String nuevoEstado = String.valueOf(event.getNewValue());
            parte.setEstado(nuevoEstado);
            EstadosModel.actualizarEstadoEnBaseDeDatos(parte.getIdParte(), nuevoEstado);
        });

        tablaAsignacion.setOnEditCommit(event -> {
            // The placeholder " - Sin Asignacion - " entry carries id 0, so choosing it stores 0
            // as the worker.
            PartesModel parte = event.getRowValue();
            Trabajadores trabajadorSeleccionado = event.getNewValue();
            parte.setAsignacion(trabajadorSeleccionado);
            int idTrabajador = trabajadorSeleccionado.getIdTrabajador();
            AsignacionModel.actualizarAsignacionEnBaseDeDatos(parte.getIdParte(), idTrabajador);
        });



        tablax.setItems(partesModelObservableList);

        // Each PDF cell gets this controller, so it can rename the target file and mark the parte
        // as downloaded.
        columnaPdf.setCellFactory(column -> new PdfButtonCell(this));

        // Doble clic en una fila abre los detalles del parte
        tablax.setRowFactory(tableView -> {
            TableRow<PartesModel> row = new TableRow<>();
            row.setOnMousePressed(event -> {
                if (event.isPrimaryButtonDown()) {
                    // Only the second press of the primary button on a filled row opens the
                    // details. The parte comes from the table selection, which the first click
                    // set.
                    if (event.getClickCount() == 2 && (!row.isEmpty())) {
                        try {
                            PartesModel parteSeleccionado = tablax.getSelectionModel().getSelectedItem();

                            DetallesPartesController detallesPartesController = new DetallesPartesController(parteSeleccionado.getIdParte());

                            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/DetallesPartes.fxml"));
                            fxmlLoader.setController(detallesPartesController);
                            Parent root = fxmlLoader.load();

                            Stage stage = new Stage();
                            stage.setScene(new Scene(root));
                            stage.show();
                        } catch (Exception e) {
                            // Errors while opening the details window are only printed.
                            e.printStackTrace();
                        }
                    }
                }
            });
            return row;
        });
    }
    // Si el archivo ya existe, añade " (n)" antes de la extensión hasta dar con un nombre libre
    final File gestionarNombreArchivo(File archivo) {
        // A free name is returned unchanged.
        if (!archivo.exists()) {
            return archivo;
        }

        String nombreBase = archivo.getName();
        // The name must contain a dot, or lastIndexOf gives -1 and substring throws.
        String nombreSinExtension = nombreBase.substring(0, nombreBase.lastIndexOf('.'));
        String extension = nombreBase.substring(nombreBase.lastIndexOf('.'));
        int contador = 1;

        File archivoRenombrado;
        // Example: if "a.pdf" exists, it tries "a (1).pdf", then "a (2).pdf", and returns the
        // first that does not exist.
        do {
            archivoRenombrado = new File(archivo.getParent(), nombreSinExtension + " (" + contador + ")" + extension);
            contador++;
        } while (archivoRenombrado.exists());

        return archivoRenombrado;
    }
    /**
     * Sets PdfDescargado = 1 on every Mediciones row of the parte. An SQL error from the update is
     * printed and not rethrown, so the caller carries on as if it worked; only errors while
     * closing reach the caller.
     */
    final void actualizarEstadoPdfDescargado(int idParte) throws SQLException {
        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {
            connection = DBHelper.getConnection();

            String updateQuery = "UPDATE Mediciones SET PdfDescargado = 1 WHERE IdParte = ?";

            preparedStatement = connection.prepareStatement(updateQuery);
            preparedStatement.setInt(1, idParte);

            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }


    public void NuevoParte() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(
                NuevoParteController.class.getClassLoader().getResource("NuevoParte.fxml")
        );
        Parent parent = fxmlLoader.load();

        NuevoParteController nuevoParteController = fxmlLoader.getController();

        // Hands this controller to the new window so it can reach the general list.
        nuevoParteController.setListadoGeneralController(this);

        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }
    /**
     * Opens the assignment list as a separate, non-modal window with no link back to this list.
     */
    public void AsignarParte() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(
                ListadoAsignacionController.class.getClassLoader().getResource("ListaAsignacion.fxml")
        );
        Parent parent = fxmlLoader.load();

        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }
    /**
     * Opens the window for cristales sin parte as a separate, non-modal window.
     */
    private void PendienteParte() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(
                CristalesSinPartesController.class.getClassLoader().getResource("VentanaSinPartes.fxml")
        );
        Parent parent = fxmlLoader.load();

        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }
    /**
     * Asks for a target .xlsx file whose default name carries today's date as yyyy-MM-dd.
     * Cancelling the dialog does nothing. ExcelListado receives only the path, not the rows shown
     * or filtered here.
     */
    private void ImprimirListaEnSegundoPlano() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Guardar Listado Excel");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fechaActual = dateFormat.format(new Date());
        fileChooser.setInitialFileName("Listado_Partes_" + fechaActual + ".xlsx");

        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos Excel (*.xlsx)", "*.xlsx"));

        File archivoDestino = fileChooser.showSaveDialog(botonImprimirLista.getScene().getWindow());

        if (archivoDestino != null) {
            Task<Void> task = new Task<>() {
                @Override
                protected Void call() throws Exception {
                    // SQL and IO errors are printed and passed on, so they end in failed().
                    try {
                        ExcelListado.CrearListadoPartesExcel(archivoDestino.getAbsolutePath());

                        // Opening the file in the system's default application is best effort:
                        // failures are only printed and the task still succeeds.
                        if (Desktop.isDesktopSupported()) {
                            Desktop desktop = Desktop.getDesktop();
                            try {
                                desktop.open(archivoDestino);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (SQLException | IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    return null;
                }

                @Override
                protected void succeeded() {
                    botonImprimirLista.setText("F3 - Imprimir Listado Partes");
                    botonImprimirLista.setDisable(false);
                }

                @Override
                protected void failed() {
                    botonImprimirLista.setText("F3 - Imprimir Listado Partes (Error)");
                    botonImprimirLista.setDisable(false);
                }
            };

            // The button stays disabled until succeeded() or failed() restores it, so this button
            // runs one export at a time.
            botonImprimirLista.setText("Generando Excel...");
            botonImprimirLista.setDisable(true);

            new Thread(task).start();
        }
    }
    private void configurarSpinner() {
        // Built in code and added to anchorPane, so it sits above the other children.
        spinner = new ProgressIndicator();
        spinner.setVisible(false);
        anchorPane.getChildren().add(spinner);
        anchorPane.widthProperty().addListener((observable, oldValue, newValue) -> centerSpinner());
        anchorPane.heightProperty().addListener((observable, oldValue, newValue) -> centerSpinner());
    }

    /**
     * Example: a pane 1000 wide with a 40-wide spinner gives a left anchor of 480, and the height
     * is handled the same way.
     */
    private void centerSpinner() {
        double spinnerWidth = spinner.getWidth();
        double spinnerHeight = spinner.getHeight();
        double paneWidth = anchorPane.getWidth();
        double paneHeight = anchorPane.getHeight();
        AnchorPane.setLeftAnchor(spinner, (paneWidth - spinnerWidth) / 2);
        AnchorPane.setTopAnchor(spinner, (paneHeight - spinnerHeight) / 2);
    }


}
