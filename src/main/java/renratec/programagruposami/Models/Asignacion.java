/*
 * Carries one assignment record as fixed values: its id, the parte id, the worker as plain text
 * and the assignment date as an unparsed string; it has no setters.
 */
package renratec.programagruposami.Models;

public class Asignacion {
    private int IdAsignacion;
    private int IdParte;
    private String Trabajador;
    private String FechaAsignacion;

    public Asignacion(int idAsignacion, int idParte, String trabajador, String fechaAsignacion) {
        IdAsignacion = idAsignacion;
        IdParte = idParte;
        Trabajador = trabajador;
        FechaAsignacion = fechaAsignacion;
    }

    public int getIdAsignacion() {
        return IdAsignacion;
    }

    public int getIdParte() {
        return IdParte;
    }

    public String getTrabajador() {
        return Trabajador;
    }

    public String getFechaAsignacion() {
        return FechaAsignacion;
    }
}
