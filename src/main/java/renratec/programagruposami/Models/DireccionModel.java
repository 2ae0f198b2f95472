/*
 * Mutable bean for one address: its own id, a client id, the street text, the town and the postal
 * code, all with getters and setters.
 */
package renratec.programagruposami.Models;

public class DireccionModel {

    //ATRIBUTOS
    private int IdDireccion;
    private int IdCliente;
    private String Direccion;
    private String Poblacion;
    /**
     * CodigoPostal is a String, so leading zeros survive: "08001" stays "08001", where an int
     * would hold 8001.
     */
    private String CodigoPostal;

    /**
     * Sets only the three text fields; IdDireccion and IdCliente stay 0 until their setters run.
     */
    public DireccionModel(String direccion, String poblacion, String codigoPostal) {
        Direccion = direccion;
        Poblacion = poblacion;
        CodigoPostal = codigoPostal;
    }
//Constructor
    public DireccionModel(int IdDireccion, int IdCliente, String direccion, String poblacion, String codigoPostal) {
        this.IdDireccion = IdDireccion;
        this.IdCliente = IdCliente;
        Direccion = direccion;
        Poblacion = poblacion;
        CodigoPostal = codigoPostal;
    }

    /**
     * Leaves every field at its default: 0 for both ids and null for the strings.
     */
    public DireccionModel() {
    }

    public int getIdDireccion() {
        return IdDireccion;
    }

    public void setIdDireccion(int idDireccion) {
        IdDireccion = idDireccion;
    }

    public int getIdCliente() {
        return IdCliente;
    }

    public void setIdCliente(int idCliente) {
        IdCliente = idCliente;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getPoblacion() {
        return Poblacion;
    }

    public void setPoblacion(String poblacion) {
        Poblacion = poblacion;
    }

    public String getCodigoPostal() {
        return CodigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        CodigoPostal = codigoPostal;
    }
}
