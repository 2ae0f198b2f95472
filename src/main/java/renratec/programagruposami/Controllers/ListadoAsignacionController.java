/*
 * Loads every parte, with its direccion, assigned trabajador and estado, from the database into
 * one shared observable list, and shows it in a table where trabajador and estado are edited
 * through combo boxes. Each committed combo edit updates the row object and then writes the change
 * to the database through static helpers on AsignacionModel and EstadosModel. The shared list is
 * then wrapped in a FilteredList, driven by the search field, and a SortedList, driven by the
 * table's sort order. initialize must run load, configuration and search setup in that order,
 * because the last step replaces the table's items with the filtered and sorted view.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Models.EstadosModel;
import renratec.programagruposami.Models.Trabajadores;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.ListaEstados;

public class ListadoAsignacionController {
    @FXML
    private TableView<AsignacionModel> tablaAsignacion;
    @FXML
    private TableColumn<AsignacionModel, String> ccompania;
    @FXML
    private TableColumn<AsignacionModel, String> csiniestro;
    @FXML
    private TableColumn<AsignacionModel, String> cpoblacion;
    @FXML
    private TableColumn<AsignacionModel, String> cdireccion;
    @FXML
    private TableColumn<AsignacionModel, Trabajadores> casignacion;
    @FXML
    private TableColumn<AsignacionModel, String> cestado;
    @FXML
    private TextField textFieldBuscador;
    /**
     * Single backing list for the screen; the table never holds it directly once buscador has run,
     * so rows added or removed here reach the table through the filtered and sorted wrappers.
     */
    ObservableList<AsignacionModel> listadoAsignaciones = FXCollections.observableArrayList();

    //Rellena el listado con los Partes de la base de datos
    private void listadoPartes() {
        // With no connection nothing is loaded and no alert is shown, so the table stays empty.
        Connection connection = DBHelper.getConnection();

        if (connection != null) {
            // Try-with-resources on the existing variable closes the connection when the block
            // ends, whether loading succeeds or fails.
            try (connection) {
                // Clearing first keeps a repeated call from duplicating rows.
                listadoAsignaciones.clear();

                // LEFT JOINs keep partes that lack a direccion, asignacion, trabajador or estado,
                // with those columns returned as NULL; rows come highest IdParte first.
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT Partes.IdParte, Partes.Compania, Partes.Siniestro, Direcciones.Direccion, Direcciones.Poblacion, Trabajadores.IdTrabajador, Trabajadores.Usuario, Estados.Estado FROM Partes LEFT JOIN Direcciones ON Partes.IdDireccion = Direcciones.IdDireccion LEFT JOIN Asignaciones ON Partes.IdAsignacion = Asignaciones.IdAsignacion LEFT JOIN Trabajadores ON Asignaciones.IdTrabajador = Trabajadores.IdTrabajador LEFT JOIN Estados ON Partes.IdEstado = Estados.IdEstado ORDER BY Partes.IdParte DESC");

                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    Trabajadores trabajador = null;

                    //Comprobacion para evitar IdTrabajadores Vacios
                    if (resultSet.getString("Trabajadores.Usuario") != null && !resultSet.getString("Trabajadores.Usuario").equals("")) {
                        trabajador = new Trabajadores(resultSet.getInt("Trabajadores.IdTrabajador"), resultSet.getString("Trabajadores.Usuario"));
                    } else {
                        // Placeholder with id 0 gives the combo cell a value to display, so a
                        // parte with no asignacion shows " - Sin Asignacion - ".
                        trabajador = new Trabajadores(0, " - Sin Asignacion - ");
                    }

                    //Comprobacion para evitar estados vacios
                    String estado;

                    if (resultSet.getString("Estados.Estado") != null && !resultSet.getString("Estados.Estado").equals("")) {
                        estado = resultSet.getString("Estados.Estado");
                    } else {
                        // Same idea as the trabajador placeholder: a parte with no estado shows "
                        // - Sin Estado - ".
                        estado = " - Sin Estado - ";
                    }

                    // Direccion and poblacion are passed through as read, so they may be null for
                    // a parte without a direccion.
                    listadoAsignaciones.add(new AsignacionModel(
                            resultSet.getInt("Partes.IdParte"),
                            resultSet.getString("Compania"),
                            resultSet.getString("Siniestro"),
                            resultSet.getString("Poblacion"),
                            resultSet.getString("Direccion"),
                            trabajador, estado));
                }
            } catch (SQLException throwables) {
                // If a SQL error happens partway through, the list keeps the rows added before it,
                // and the user is told that it is incomplete.
                throwables.printStackTrace();
                new Alert(Alert.AlertType.ERROR, "Error al cargar los partes.\n " + throwables.getMessage()).show();
            }
        }
    }


    //Obtiene el listado con los estados de oficina
    private ObservableList listadoEstados() {
        return FXCollections.observableArrayList(ListaEstados.EstadosOficina);
    }

    //Obtiene el listado de trabajadores de la base de datos
    private ObservableList<Trabajadores> listadoTrabajadores() throws SQLException {

        // A SQLException here is not caught, and propagates out of configurarTabla and initialize.
        return FXCollections.observableArrayList(Trabajadores.listadoTrabajadores());
    }

    private void configurarTabla() throws SQLException {

        // The table must be editable for the ComboBoxTableCell edits to start and be committed.
        tablaAsignacion.setEditable(true);

        // PropertyValueFactory finds the value by name, e.g. "Compania" resolves to a compania
        // property or a getCompania getter on AsignacionModel.
        ccompania.setCellValueFactory(new PropertyValueFactory<>("Compania"));
        csiniestro.setCellValueFactory(new PropertyValueFactory<>("Siniestro"));
        cdireccion.setCellValueFactory(new PropertyValueFactory<>("Direccion"));
        cpoblacion.setCellValueFactory(new PropertyValueFactory<>("Poblacion"));

        //Crea el comboBox de lista trabajadores
        casignacion.setCellValueFactory(new PropertyValueFactory<>("Asignacion"));
        // The trabajador options are read once, at setup; trabajadores added later appear only
        // when the screen is loaded again.
        casignacion.setCellFactory(ComboBoxTableCell.forTableColumn(listadoTrabajadores()));
        //Actualiza el dato en la base de datos cuando lo modifica
        casignacion.setOnEditCommit(event -> {
            // The row object is updated before the database write, so the table shows the new
            // trabajador straight away.
            AsignacionModel parte = event.getRowValue();
            Trabajadores trabajadorSeleccionado = event.getNewValue();
            parte.setAsignacion(trabajadorSeleccionado);

            // Obtener el IdTrabajador correspondiente al trabajador seleccionado
            int idTrabajador = trabajadorSeleccionado.getIdTrabajador();

            // Actualizar el IdTrabajador correspondiente en la base de datos
            AsignacionModel.actualizarAsignacionEnBaseDeDatos(parte.getIdParte(), idTrabajador);

        });

        //Crea el comboBox de lista estados
        cestado.setCellValueFactory(new PropertyValueFactory<>("Estado"));
        cestado.setCellFactory(ComboBoxTableCell.forTableColumn(listadoEstados()));
        //Actualiza el dato en la base de datos cuando lo modifica
        cestado.setOnEditCommit(event -> {
            AsignacionModel parte = event.getRowValue();
            String nuevoEstado = String.valueOf(event.getNewValue());
            parte.setEstado(nuevoEstado);
            EstadosModel.actualizarEstadoEnBaseDeDatos(parte.getIdParte(), nuevoEstado);
        });
        // These raw items are only in place until buscador swaps in the sorted view.
        tablaAsignacion.setItems(listadoAsignaciones);
    }

    public void buscador() {
        //Filtra listadoAsignaciones de la tabla con el valor del TextField
        FilteredList<AsignacionModel> filteredData = new FilteredList<>(listadoAsignaciones, p -> true);

        textFieldBuscador.textProperty().addListener((observable, oldValue, newValue) -> {
            // Each text change replaces the predicate, so all rows are re-tested on every
            // keystroke.
            filteredData.setPredicate(asignacionModel -> {
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                // Matching ignores case: typing "mad" keeps a row whose poblacion is "Madrid".
                String lowerCaseFilter = newValue.toLowerCase();
                // A null direccion or poblacion, as for a parte without a direccion, does not match.
                try {
                    // A null compania or siniestro throws here; the catch below logs it and the
                    // row is hidden.
                    if (asignacionModel.getCompania().toLowerCase().contains(lowerCaseFilter)
                            || asignacionModel.getSiniestro().toLowerCase().contains(lowerCaseFilter)
                            || asignacionModel.getDireccion() != null && asignacionModel.getDireccion().toLowerCase().contains(lowerCaseFilter)
                            || asignacionModel.getPoblacion() != null && asignacionModel.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                } catch (NullPointerException exception) {
                    // After logging, control falls through to return false.
                    System.out.println("FALLO CON" + exception + " " + asignacionModel.getSiniestro());
                }

                return false;
            });
        });
        SortedList<AsignacionModel> sortedData = new SortedList<>(filteredData);
        // Binding to the table's comparator lets header clicks sort the filtered view, since the
        // table now shows the SortedList rather than the backing list.
        sortedData.comparatorProperty().bind(tablaAsignacion.comparatorProperty());
        //Carga el listado con los filtros de manera directa en el initialize
        tablaAsignacion.setItems(sortedData);
    }

    /**
     * Order matters: rows are loaded, columns set up, then the filtered and sorted view replaces
     * the raw list.
     */
    public void initialize() throws SQLException {
        listadoPartes();
        configurarTabla();
        buscador();

    }
}
