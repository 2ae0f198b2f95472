/*
 * Declares only private fields (ids, signature and date strings, three booleans, a comment) with
 * no constructor or accessors.
 */
package renratec.programagruposami.Models;

public class MedicionModel {

    private int IdMedicion;
    private int IdParte;
    private int IdEncargo;
    private int IdAsignacion;
    private String Firma;
    private String Fecha;
    private boolean Conformidad;
    private boolean Estetica;
    private boolean Indemnizacion;
    private String Comentario;
}
