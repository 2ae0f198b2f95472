/*
 * Pairs a mutable bean describing one parte and its assigned Trabajadores object with a static
 * routine that stores a worker assignment in the database. The bean and the routine share no
 * state: the static method takes plain ids and opens its own connection from DBHelper. For a
 * nonzero worker it inserts an Asignaciones row, reads back that row's IdAsignacion and writes it
 * into Partes. For worker 0 it writes 0 into Partes and does not touch Asignaciones.
 */
package renratec.programagruposami.Models;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import renratec.programagruposami.Utils.DBHelper;

public class AsignacionModel {
    private int IdParte;
    private String Compania;
    private String Siniestro;
    private String Poblacion;
    private String Direccion;
    private Trabajadores asignacion;
    private String Estado;

    /**
     * Takes the fields in declaration order; asignacion and the String fields are stored as given,
     * so a null argument stays null.
     */
    public AsignacionModel(int idParte, String compania, String siniestro, String poblacion, String direccion, Trabajadores asignacion, String estado) {
        IdParte = idParte;
        Compania = compania;
        Siniestro = siniestro;
        Poblacion = poblacion;
        Direccion = direccion;
        this.asignacion = asignacion;
        Estado = estado;
    }


    public void setAsignacion(Trabajadores asignacion) {
        this.asignacion = asignacion;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public String getCompania() {
        return Compania;
    }

    public void setCompania(String compania) {
        Compania = compania;
    }

    public String getSiniestro() {
        return Siniestro;
    }

    public void setSiniestro(String siniestro) {
        Siniestro = siniestro;
    }

    public String getPoblacion() {
        return Poblacion;
    }

    public void setPoblacion(String poblacion) {
        Poblacion = poblacion;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public Trabajadores getAsignacion() {
        return asignacion;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }
    /**
     * Actualizar en la base de datos.
     * <p>
     * Actualiza el atributo IdAsignacion en Partes, insertando el ID de asignación
     * proveniente de Asignaciones en la actualización.
     */
    public static void actualizarAsignacionEnBaseDeDatos(int idParte, int idTrabajador) {
        // Any SQLException is printed and rethrown unchecked, so the caller knows that Partes was
        // left unchanged.
        try (Connection conn = DBHelper.getConnection()) {
            // Starts at 0; the worker-0 branch writes this initial value, and the other branch
            // replaces it only when the lookup returns a row.
            int idAsignacion = 0;

            if (idTrabajador == 0) {
                //Si es igual a cero no hay trabajador asignado, poner el campo IdAsignacion a 0
                String queryUpdateAsignacion = "UPDATE Partes SET IdAsignacion = ? WHERE `Partes`.`IdParte` = " + idParte + " ";
                // The query text joins idParte directly while the new value is bound as a
                // parameter; being an int, idParte yields only digits, e.g. 42 gives WHERE
                // `Partes`.`IdParte` = 42.
                PreparedStatement psUpdateAsignacion = conn.prepareStatement(queryUpdateAsignacion);
                psUpdateAsignacion.setInt(1, idAsignacion);
                psUpdateAsignacion.execute();
            } else {
                //SQL 1 Insertar el trabajador en la tabla Asignaciones
                String queryInsertAsignacion = "INSERT INTO Asignaciones (IdParte, IdTrabajador) VALUES (?,?)";
                PreparedStatement psInsertAsignacion = conn.prepareStatement(queryInsertAsignacion);
                psInsertAsignacion.setInt(1, idParte);
                psInsertAsignacion.setInt(2, idTrabajador);
                psInsertAsignacion.executeUpdate();
                //SQL 2
                //Obtener idAsignacion generada
                String queryLastAsignacion = "SELECT IdAsignacion FROM Asignaciones WHERE IdParte = ? AND IdTrabajador = ?  ORDER BY IdAsignacion DESC LIMIT 1";
                // Takes the highest IdAsignacion for this parte and worker, so repeated
                // assignments of the same pair, e.g. rows 7 and 12, resolve to 12.
                PreparedStatement psLastAsignacion = conn.prepareStatement(queryLastAsignacion);
                psLastAsignacion.setInt(1, idParte);
                psLastAsignacion.setInt(2, idTrabajador);

                ResultSet rsLastAsignacion = psLastAsignacion.executeQuery();
                // With no matching row, Partes is left unchanged although the Asignaciones insert
                // has already run.
                if (rsLastAsignacion.next()) {
                    idAsignacion = rsLastAsignacion.getInt("IdAsignacion");

                    String queryUpdateAsignacion = "UPDATE Partes SET IdAsignacion = ?  WHERE `Partes`.`IdParte` = " + idParte + " ";

                    PreparedStatement psUpdateAsignacion = conn.prepareStatement(queryUpdateAsignacion);
                    psUpdateAsignacion.setInt(1, idAsignacion);
                    psUpdateAsignacion.execute();
                }
            }
            // The try-with-resources block closes the connection again on exit; JDBC treats
            // closing an already closed Connection as a no-op.
            conn.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
            throw new RuntimeException(throwables);
        }
    }

}
