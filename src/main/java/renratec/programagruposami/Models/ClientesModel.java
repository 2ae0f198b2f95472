/*
 * Mutable bean for one client: an id, a name, a surname and a business-name string, each with a
 * getter and a setter.
 */
package renratec.programagruposami.Models;

public class ClientesModel {

    private int IdClientes;
    private String Nombre;
    private String Apellidos;
    private String RazonSocial;

    public ClientesModel(int idClientes, String nombre, String apellidos, String razonSocial) {
        IdClientes = idClientes;
        Nombre = nombre;
        Apellidos = apellidos;
        RazonSocial = razonSocial;
    }

    /**
     * Fields left unset by a constructor keep Java defaults: 0 for IdClientes and null for the
     * strings.
     */
    public ClientesModel() {
    }

    /**
     * Sets only the two name fields, so IdClientes stays 0 and RazonSocial stays null until they
     * are set.
     */
    public ClientesModel(String nombre, String apellidos) {
        Nombre = nombre;
        Apellidos = apellidos;
    }

    public int getIdClientes() {
        return IdClientes;
    }

    public void setIdClientes(int idClientes) {
        IdClientes = idClientes;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getApellidos() {
        return Apellidos;
    }

    public void setApellidos(String apellidos) {
        Apellidos = apellidos;
    }

    public String getRazonSocial() {
        return RazonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        RazonSocial = razonSocial;
    }
}
