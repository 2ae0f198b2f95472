/*
 * Holds one worker's id and Usuario text, and loads the list of active workers from the database.
 * listadoTrabajadores reads only id and Usuario through a DBHelper connection and puts an id-0
 * no-assignment entry first. toString returns just usuario, so the list renders as Usuario values.
 */
package renratec.programagruposami.Models;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import renratec.programagruposami.Utils.DBHelper;

public class Trabajadores {
    private int idTrabajador;
    /**
     * Neither constructor nor listadoTrabajadores fills nombre or apellidos; they stay null unless
     * set.
     */
    private String usuario, nombre, apellidos;


    public Trabajadores(int idTrabajador, String usuario) {
        this.idTrabajador = idTrabajador;
        this.usuario = usuario;
    }

    public Trabajadores() {

    }

    public int getIdTrabajador() {
        return idTrabajador;
    }

    public void setIdTrabajador(int idTrabajador) {
        this.idTrabajador = idTrabajador;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    @Override
    public String toString() {
        return usuario;
    }

    /**
     * Example: two active rows yield three entries, the id-0 entry first and then the two rows in
     * ascending Usuario order. With no active rows the list still holds the id-0 entry.
     */
    public static List<Trabajadores> listadoTrabajadores() {
        List<Trabajadores> listado = new ArrayList<>();
        try (Connection conn = DBHelper.getConnection()) {
            PreparedStatement ps = conn.prepareStatement("SELECT IdTrabajador, Usuario FROM Trabajadores WHERE Trabajadores.activo = 1 ORDER BY Trabajadores.Usuario ASC");
            ResultSet rs = ps.executeQuery();
            Trabajadores trabajador = new Trabajadores(0, "- Sin Asignación -");
            listado.add(trabajador);
            while (rs.next()) {
                int idTrabajador = rs.getInt("IdTrabajador");
                String usuario = rs.getString("Usuario");
                trabajador = new Trabajadores(idTrabajador, usuario);
                listado.add(trabajador);
            }
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked, so callers never receive a partial list.
            throw new RuntimeException(e);
        }
        return listado;
    }
}
