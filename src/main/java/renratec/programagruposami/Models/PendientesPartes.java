/*
 * Mutable holder for one pending entry tied to an IdParte and an IdCristal value, with plain
 * getters and setters.
 */
package renratec.programagruposami.Models;

public class PendientesPartes {
    /**
     * IdPendiente receives the value passed as idPendienteParte in the constructor.
     */
    private int IdPendiente, IdParte, IdCristal;
    private String Motivo, Comentario, Compania, Siniestro, Relacion;

    /**
     * The only constructor sets the ids, Relacion, Motivo and Comentario. Compania and Siniestro
     * stay null until setCompania and setSiniestro are called, so readers of those getters must
     * handle null. Note that relacion comes before motivo in the argument list.
     */
    public PendientesPartes(int idPendienteParte, int idParte, int idCristal, String relacion, String motivo, String comentario) {

        this.IdPendiente = idPendienteParte;
        this.IdParte = idParte;
        this.IdCristal = idCristal;
        this.Relacion = relacion;
        this.Motivo = motivo;
        this.Comentario = comentario;
    }

    public String getRelacion() {
        return Relacion;
    }

    public void setRelacion(String relacion) {
        Relacion = relacion;
    }

    public int getIdPendiente() {
        return IdPendiente;
    }

    public void setIdPendiente(int idPendiente) {
        IdPendiente = idPendiente;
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

    public String getMotivo() {
        return Motivo;
    }

    public void setMotivo(String motivo) {
        Motivo = motivo;
    }

    public String getComentario() {
        return Comentario;
    }

    public void setComentario(String comentario) {
        Comentario = comentario;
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

}
