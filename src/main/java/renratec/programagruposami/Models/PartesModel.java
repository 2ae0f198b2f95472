/*
 * Plain mutable holder for one parte, with no logic beyond field access. Each constructor fills a
 * different subset of fields, so any field it does not take stays at 0 or null until its setter
 * runs. Two pairs describe the same things at different levels: IdAsignacion next to the
 * Trabajadores object in Asignacion, and IdEstado next to the Estado text. Nothing here keeps
 * either pair in step, so callers must set whichever side they later read.
 */
package renratec.programagruposami.Models;

public class PartesModel {
    /**
     * Numeric keys. The id-based constructor sets all five of them, while the full constructor
     * sets only IdParte and leaves the rest at 0.
     */
    protected int IdParte, IdClientes, IdDireccion, IdAsignacion, IdEstado;
    protected String Compania, Siniestro, Comentario, FechaAlta, Nombre, Apellidos, Direccion, Poblacion;
    /**
     * Holds a whole worker object rather than an id. Only the full constructor or setAsignacion
     * fills it, so it is null after the other constructors.
     */
    protected Trabajadores Asignacion;
    protected String Estado;
    protected int IdEncargo;
    protected String Descripcion;

    /**
     * Kept as an int and returned unchanged by getDescargado; nothing here limits it to particular
     * values.
     */
    protected int Descargado;

    /**
     * Fills only Compania and Siniestro; every id is 0 and every other reference is null.
     */
    public PartesModel(String compania, String siniestro) {
        this.Compania = compania;
        this.Siniestro = siniestro;
    }

    /**
     * Builds a parte from its stored keys. Names, address text, Asignacion, Estado, FechaAlta,
     * IdEncargo, Descripcion and Descargado stay unset.
     */
    public PartesModel(int idParte, int idClientes, int idDireccion, int idAsignacion, int idEstado, String compania, String siniestro, String comentario) {
        this.IdParte = idParte;
        this.IdClientes = idClientes;
        this.IdDireccion = idDireccion;
        this.IdAsignacion = idAsignacion;
        this.IdEstado = idEstado;
        this.Compania = compania;
        this.Siniestro = siniestro;
        this.Comentario = comentario;
    }

    public PartesModel() {
    }

    /**
     * Builds a parte whose display values are already resolved. The argument order differs from
     * the field declaration order, so callers must pass comentario before nombre and fechaAlta
     * after estado.
     */
    public PartesModel(int idParte, String compania, String siniestro, String comentario, String nombre, String apellidos, String direccion, String poblacion, Trabajadores asignacion, String estado, String fechaAlta, int idEncargo, String descripcion, int descargado) {
        this.IdParte = idParte;
        this.Compania = compania;
        this.Siniestro = siniestro;
        this.Comentario = comentario;
        this.Nombre = nombre;
        this.Apellidos = apellidos;
        this.Direccion = direccion;
        this.Poblacion = poblacion;
        this.Asignacion = asignacion;
        this.Estado = estado;
        this.FechaAlta = fechaAlta;
        this.IdEncargo = idEncargo;
        this.Descripcion = descripcion;
        this.Descargado = descargado;
    }

    public int getDescargado() {
        return Descargado;
    }

    public void setDescargado(int descargado) {
        Descargado = descargado;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    /**
     * The date is kept as text exactly as it was passed in; no parsing or format check happens
     * here.
     */
    public String getFechaAlta() {
        return FechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        FechaAlta = fechaAlta;
    }

    public String getNombre() {
        return Nombre;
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

    public Trabajadores getAsignacion() {
        return Asignacion;
    }

    public void setAsignacion(Trabajadores asignacion) {
        Asignacion = asignacion;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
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

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public int getIdClientes() {
        return IdClientes;
    }

    public void setIdClientes(int idClientes) {
        IdClientes = idClientes;
    }

    public int getIdDireccion() {
        return IdDireccion;
    }

    public void setIdDireccion(int idDireccion) {
        IdDireccion = idDireccion;
    }

    public int getIdAsignacion() {
        return IdAsignacion;
    }

    public void setIdAsignacion(int idAsignacion) {
        IdAsignacion = idAsignacion;
    }

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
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

    public String getComentario() {
        return Comentario;
    }

    public void setComentario(String comentario) {
        Comentario = comentario;
    }

    public int getIdEncargo() {
        return IdEncargo;
    }

    public void setIdEncargo(int idEncargo) {
        IdEncargo = idEncargo;
    }
}
