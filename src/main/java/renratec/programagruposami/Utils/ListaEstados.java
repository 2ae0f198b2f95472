/*
 * Holds two fixed arrays of state labels, with no logic.
 */
package renratec.programagruposami.Utils;

public class ListaEstados {

    /**
     * In both arrays, index 0 is a placeholder label, not a state. The last entry must stay the
     * exact text Finalizado, which the listing queries exclude by that literal.
     */
    public static String[] EstadosMontadores = {"Selecciona un estado:", "Medir", "Medido", "Montar", "Montado", "Precio", "PMT", "PMT TC", "PMT Climalit", "PMT Deco", "PMT SMS", "Corte", "PT CIA", "PT Cliente", "No sale", "Gestiones", "Sol. Autorización", "PT Montaje", "Finalizado"};

    public static String[] EstadosOficina = {"- Sin Estado -", "Medir", "Medido", "Montar", "Montado", "Precio", "PMT", "PMT TC", "PMT Climalit", "PMT Deco", "PMT SMS", "PMT BRICO", "PMT RUTA ZONA", "PEND RECOGER/REMEDIR", "Corte", "PT CIA", "PT Cliente", "No sale", "PT Montaje", "Finalizado"};
}
