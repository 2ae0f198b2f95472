/*
 * Edit form for a single parte: it reads the parte row, then the cliente and direccion whose ids
 * that row stores, fills the fields and keeps each loaded value in a field. On the button, each
 * form field is compared with its loaded value, and every changed one becomes its own UPDATE on
 * Partes, Clientes or Direcciones, after which the window closes. Loading happens only once
 * idParte is nonzero, so the form is filled when ObtenerId is called with a real id; the call from
 * initialize runs while idParte is still 0.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import renratec.programagruposami.Utils.DBHelper;

public class ModificarPartesController {
    @FXML
    private TextArea textAreaComentario;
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
    private Button botonModificar;
    /**
     * Reassigned by CargarDatos and by each Modificador call, each of which opens its own
     * connection and closes it.
     */
    private Connection connection;
    int idParte;
    String compania;
    String siniestro;
    String nombre;
    String apellidos;
    String razonSocial;
    String direccion;
    String poblacion;
    String codigoPostal;
    String comentario;
    /**
     * Ids read from the parte row, later used as the WHERE keys for updates to Clientes and
     * Direcciones.
     */
    int IdClienteLista;
    int IdDireccionLista;


    public void initialize() throws SQLException {
        ObtenerId(this.idParte);

        // The window closes only if every update succeeds; on a SQLException it stays open, and
        // updates already executed before the failure are not undone here.
        botonModificar.setOnAction(actionEvent -> {
            try {
                ModificarDatos();
                Stage stage = (Stage) botonModificar.getScene().getWindow();

                stage.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        });

    }

    public void ObtenerId(int id) throws SQLException {
        idParte = id;
        CargarDatos();
    }

    private void CargarDatos() throws SQLException {

        connection = DBHelper.getConnection();

        // With idParte still 0 nothing is queried or filled, and only the connection is closed
        // below.
        if (connection != null && idParte != 0) {
            try {
                //Obtencion del Cliente y su dirección, utilizando el parte como enrutador
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes WHERE IdParte = ? ");
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();

                if (resultSet.next()) {
                    //Tabla Partes
                    compania = resultSet.getString("Compania");
                    siniestro = resultSet.getString("Siniestro");
                    comentario = resultSet.getString("Comentario");
                    //Tabla Cliente
                    IdClienteLista = resultSet.getInt("IdCliente");
                    //Tabla Direcciones
                    IdDireccionLista = resultSet.getInt("IdDireccion");

                    //obtiene los datos de la tabla cliente
                    PreparedStatement preparedStatementClientes = connection.prepareStatement("SELECT * FROM Clientes WHERE IdCliente = ?");
                    preparedStatementClientes.setInt(1, IdClienteLista);

                    ResultSet resultSetClientes = preparedStatementClientes.executeQuery();

                    if (resultSetClientes.next()) {
                        nombre = resultSetClientes.getString("Nombre");
                        apellidos = resultSetClientes.getString("Apellidos");
                        razonSocial = resultSetClientes.getString("RazonSocial");

                    }

                    //Obtiene los datos de la tabla direcciones
                    PreparedStatement preparedStatementDirecciones = connection.prepareStatement("SELECT * FROM Direcciones WHERE IdDireccion = ?");
                    preparedStatementDirecciones.setInt(1, IdDireccionLista);
                    ResultSet resultSetDirecciones = preparedStatementDirecciones.executeQuery();

                    if (resultSetDirecciones.next()) {
                        direccion = resultSetDirecciones.getString("Direccion");
                        poblacion = resultSetDirecciones.getString("Poblacion");
                        codigoPostal = resultSetDirecciones.getString("CodigoPostal");
                    }
                }

            } catch (SQLException e) {
                // The form is not filled with partial data: the error is passed on to the caller.
                e.printStackTrace();
                // The connection is closed here because the close at the end of the method is not
                // reached once the error is rethrown.
                connection.close();
                throw e;
            }


            // Fields are filled only after all three reads succeed; the loaded values stay in the
            // fields for the comparison in ModificarDatos.
            textAreaComentario.setText(comentario);
            textFieldCompania.setText(compania);
            textFieldSiniestro.setText(siniestro);
            textFieldNombre.setText(nombre);
            textFieldApellidos.setText(apellidos);
            textFieldRazonSocial.setText(razonSocial);
            textFieldDireccion.setText(direccion);
            textFieldPoblacion.setText(poblacion);
            textFieldCP.setText(codigoPostal);
        }
        // Closes the connection on the normal path, including when idParte is 0.
        if (connection != null) {
            connection.close();
        }

    }

    private void ModificarDatos() throws SQLException {
        //Modifica Datos en las tablas. A NULL column loads as null text, so the fields are compared with Objects.equals
        if (!Objects.equals(textAreaComentario.getText(), comentario)) {
            Modificador(textAreaComentario.getText(), "Partes", "Comentario", "Partes.IdParte", idParte);
        }if (!Objects.equals(textFieldCompania.getText(), compania)){
            Modificador(textFieldCompania.getText(), "Partes", "Compania", "Partes.IdParte", idParte);
        }if (!Objects.equals(textFieldSiniestro.getText(), siniestro)){
            Modificador(textFieldSiniestro.getText(), "Partes", "Siniestro", "Partes.IdParte", idParte);
        }if (!Objects.equals(textFieldNombre.getText(), nombre)){
            Modificador(textFieldNombre.getText(), "Clientes", "Nombre", "Clientes.IdCliente", IdClienteLista);
        }if (!Objects.equals(textFieldApellidos.getText(), apellidos)){
            Modificador(textFieldApellidos.getText(), "Clientes", "Apellidos", "Clientes.IdCliente", IdClienteLista);
        }if (!Objects.equals(textFieldRazonSocial.getText(), razonSocial)){
            Modificador(textFieldRazonSocial.getText(), "Clientes", "RazonSocial", "Clientes.IdCliente", IdClienteLista);
        }if (!Objects.equals(textFieldDireccion.getText(), direccion)){
            Modificador(textFieldDireccion.getText(), "Direcciones", "Direccion", "Direcciones.IdDireccion", IdDireccionLista);
        }if (!Objects.equals(textFieldPoblacion.getText(), poblacion)){
            Modificador(textFieldPoblacion.getText(), "Direcciones", "Poblacion", "Direcciones.IdDireccion", IdDireccionLista);
        }if (!Objects.equals(textFieldCP.getText(), codigoPostal)){
            Modificador(textFieldCP.getText(), "Direcciones", "CodigoPostal", "Direcciones.IdDireccion", IdDireccionLista);
        }
    }
    /**
     * Table and column names come from the fixed literals in ModificarDatos and are concatenated;
     * the new text is bound as the parameter; e.g. ("X", "Direcciones", "Poblacion",
     * "Direcciones.IdDireccion", 7) runs "UPDATE Direcciones SET Poblacion = ?  WHERE
     * Direcciones.IdDireccion = 7 " with X bound.
     */
    private void Modificador(String texto, String tabla, String columna, String where,int idCambio) throws SQLException {
        connection = DBHelper.getConnection();
        if (connection != null) {
            String updatePartes = "UPDATE " + tabla + " SET " + columna +
                    " = ?  WHERE " + where + " = " + idCambio + " ";
            try {
                PreparedStatement preparedStatement = connection.prepareStatement(updatePartes);
                preparedStatement.setString(1, texto);
                preparedStatement.execute();
            } finally {
                // The connection is closed whether or not the update succeeds.
                connection.close();
            }
        } else {
            // Without a connection nothing is saved, and the window stays open as on any SQL error.
            throw new SQLException("Sin conexión con la base de datos");
        }
    }
}
