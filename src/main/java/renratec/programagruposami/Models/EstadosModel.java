/*
 * Mutable bean for a state record, plus a static routine that records a new state for a parte.
 * Instances hold a state id, parte, encargo and worker ids, a java.sql.Date and the state text.
 * The constructors take all six values, just id and text, or just date and text. The static method
 * works only from its arguments and its own DBHelper connection: a sentinel text sets
 * Partes.IdEstado to 0, and any other text inserts an Estados row and writes its id into Partes.
 */
package renratec.programagruposami.Models;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import renratec.programagruposami.Utils.DBHelper;

public class EstadosModel {

    private int IdEstado;
    private int IdParte;
    private int IdEncargo;
    private int IdTrabajador;
    private Date Fecha;
    private String Estado;

    public EstadosModel(int idEstado, int idParte, int idEncargo, int idTrabajador, Date fecha, String estado) {
        IdEstado = idEstado;
        IdParte = idParte;
        IdEncargo = idEncargo;
        IdTrabajador = idTrabajador;
        Fecha = fecha;
        Estado = estado;
    }

    /**
     * Leaves IdParte, IdEncargo and IdTrabajador at 0 and Fecha null.
     */
    public EstadosModel(int idEstado, String estado) {
        IdEstado = idEstado;
        Estado = estado;
    }

    /**
     * Leaves all four int ids at 0; only the date and text are set.
     */
    public EstadosModel(Date fecha, String estado) {
        Fecha = fecha;
        Estado = estado;
    }


    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public int getIdEncargo() {
        return IdEncargo;
    }

    public void setIdEncargo(int idEncargo) {
        IdEncargo = idEncargo;
    }

    public int getIdTrabajador() {
        return IdTrabajador;
    }

    public void setIdTrabajador(int idTrabajador) {
        IdTrabajador = idTrabajador;
    }

    public Date getFecha() {
        return Fecha;
    }

    public void setFecha(Date fecha) {
        Fecha = fecha;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public static void actualizarEstadoEnBaseDeDatos(int idParte, String nuevoEstado) {
        // Records a new state for a parte and points Partes.IdEstado at it. An SQLException is
        // printed and rethrown unchecked, so the caller knows the state was not stored.
        try (Connection connection = DBHelper.getConnection()) {

            // The sentinel is matched exactly and case-sensitively. A null nuevoEstado throws a
            // NullPointerException here before any SQL runs, and the SQLException handler does not
            // catch it.
            if (nuevoEstado.equals("- Sin Estado -")) {
                // Si se selecciona "- Sin Estado -", actualizar el IdEstado en la tabla Partes a 0
                String queryUpdateParte = "UPDATE Partes SET IdEstado = ? WHERE IdParte = ?";
                PreparedStatement psUpdateParte = connection.prepareStatement(queryUpdateParte);
                // No Estados row is written on this path, so earlier states of the parte remain in
                // Estados.
                psUpdateParte.setInt(1, 0);
                psUpdateParte.setInt(2, idParte);
                psUpdateParte.executeUpdate();
            } else {
                // Insertar un nuevo registro en la tabla Estados con el nuevo estado
                String queryInsertEstado = "INSERT INTO Estados (IdParte, Estado) VALUES (?, ?)";
                // Only IdParte and Estado are supplied; this insert does not set IdEncargo,
                // IdTrabajador or a date.
                PreparedStatement psEstado = connection.prepareStatement(queryInsertEstado);
                psEstado.setInt(1, idParte);
                psEstado.setString(2, nuevoEstado);
                psEstado.executeUpdate();

                // Obtener el idEstado generado
                String queryLastEstado = "SELECT IdEstado FROM Estados WHERE IdParte = ? AND Estado = ? ORDER BY IdEstado DESC LIMIT 1";
                // Picks the highest IdEstado with the same parte and text, so if that text was
                // stored twice, as rows 5 and 9, row 9 is returned.
                PreparedStatement psLastEstado = connection.prepareStatement(queryLastEstado);
                psLastEstado.setInt(1, idParte);
                psLastEstado.setString(2, nuevoEstado);

                ResultSet rsLastEstado = psLastEstado.executeQuery();
                // If the lookup finds nothing, Partes keeps its previous IdEstado while the
                // inserted Estados row remains.
                if (rsLastEstado.next()) {
                    int idEstado = rsLastEstado.getInt("IdEstado");

                    // Actualizar el IdEstado en la tabla Partes
                    String queryUpdateParte = "UPDATE Partes SET IdEstado = ? WHERE IdParte = ?";
                    PreparedStatement psUpdateParte = connection.prepareStatement(queryUpdateParte);
                    psUpdateParte.setInt(1, idEstado);
                    psUpdateParte.setInt(2, idParte);
                    psUpdateParte.executeUpdate();
                }
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
