/*
 * Mutable bean that joins, for one parte, a state record (id, date, state text) with an assignment
 * record (id, worker name, date). The worker appears as a display name rather than an id, and both
 * dates are plain strings, so no parsing or ordering by date happens here. The only constructor
 * requires all seven values, and the setters can then change any of them independently.
 */
package renratec.programagruposami.Models;

public class EstadoAsignacionModel {
    private int idEstado;
    private int idParte;
    private String fechaEstado;
    private String estado;
    private int idAsignacion;
    private String nombreTrabajador;
    private String fechaAsignacion;

    /**
     * Four parameters are Strings, so swapping e.g. fechaEstado and fechaAsignacion compiles
     * without error; callers must keep the field order.
     */
    public EstadoAsignacionModel(int idEstado, int idParte, String fechaEstado, String estado, int idAsignacion, String nombreTrabajador, String fechaAsignacion) {
        this.idEstado = idEstado;
        this.idParte = idParte;
        this.fechaEstado = fechaEstado;
        this.estado = estado;
        this.idAsignacion = idAsignacion;
        this.nombreTrabajador = nombreTrabajador;
        this.fechaAsignacion = fechaAsignacion;
    }

    public int getIdEstado() {
        return idEstado;
    }

    public void setIdEstado(int idEstado) {
        this.idEstado = idEstado;
    }

    public int getIdParte() {
        return idParte;
    }

    public void setIdParte(int idParte) {
        this.idParte = idParte;
    }

    public String getFechaEstado() {
        return fechaEstado;
    }

    public void setFechaEstado(String fechaEstado) {
        this.fechaEstado = fechaEstado;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getIdAsignacion() {
        return idAsignacion;
    }

    public void setIdAsignacion(int idAsignacion) {
        this.idAsignacion = idAsignacion;
    }

    public String getNombreTrabajador() {
        return nombreTrabajador;
    }

    public void setNombreTrabajador(String nombreTrabajador) {
        this.nombreTrabajador = nombreTrabajador;
    }

    public String getFechaAsignacion() {
        return fechaAsignacion;
    }

    public void setFechaAsignacion(String fechaAsignacion) {
        this.fechaAsignacion = fechaAsignacion;
    }
}
