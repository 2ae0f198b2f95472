/*
 * Read-only row of the open-jobs listing. It holds eight text values that are set once in the
 * constructor and exposed through one getter each, in the same order as the listing's columns.
 */
package renratec.programagruposami.Models;

/**
 * Una linea del listado de partes abiertos, en el orden de sus columnas.
 */
public class ListadoModel {
    private String Compania;
    private String Siniestro;
    private String Poblacion;
    private String Direccion;
    private String Operario;
    /**
     * Both states are kept as display text, not ids, so comparing them means comparing strings.
     */
    private String EstadoAnterior;
    private String EstadoActual;
    private String Observaciones;

    /**
     * The arguments must follow the column order: compania, siniestro, poblacion, direccion,
     * operario, estadoAnterior, estadoActual, observaciones. All eight are Strings, so two swapped
     * arguments still compile and only show up as values in the wrong columns.
     */
    public ListadoModel(String compania, String siniestro, String poblacion, String direccion, String operario, String estadoAnterior, String estadoActual, String observaciones) {
        Compania = compania;
        Siniestro = siniestro;
        Poblacion = poblacion;
        Direccion = direccion;
        Operario = operario;
        EstadoAnterior = estadoAnterior;
        EstadoActual = estadoActual;
        Observaciones = observaciones;
    }

    public String getCompania() {
        return Compania;
    }

    public String getSiniestro() {
        return Siniestro;
    }

    public String getPoblacion() {
        return Poblacion;
    }

    public String getDireccion() {
        return Direccion;
    }

    public String getOperario() {
        return Operario;
    }

    public String getEstadoAnterior() {
        return EstadoAnterior;
    }

    public String getEstadoActual() {
        return EstadoActual;
    }

    public String getObservaciones() {
        return Observaciones;
    }
}
