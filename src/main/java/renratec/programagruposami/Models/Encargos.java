/*
 * Mutable bean for one encargo: four int ids, a description and a glass description. It declares
 * no constructor, so the default one leaves the ids at 0 and the strings null until setters run.
 * The fields are package-private, so other classes in this package can also reach them without the
 * setters.
 */
package renratec.programagruposami.Models;

public class Encargos {
    int IdEncargo;
    int IdParte;
    int IdCristal;
    int IdEstado;
    String Descripcion;
    String DescripcionCristal;

    public int getIdEncargo() {
        return IdEncargo;
    }

    public void setIdEncargo(int idEncargo) {
        IdEncargo = idEncargo;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public int getIdCristal() {
        return IdCristal;
    }

    public void setIdCristal(int idCristal) {
        IdCristal = idCristal;
    }

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getDescripcionCristal() {
        return DescripcionCristal;
    }

    public void setDescripcionCristal(String descripcionCristal) {
        DescripcionCristal = descripcionCristal;
    }

}
