/*
 * Checks that DBHelper.modificador reports success and changes one column of the Partes row
 * matching the key, leaving another row's value as it was.
 */
package renratec.programagruposami.Utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.BaseDatosPrueba;

/** DBHelper.modificador. */
class DBHelperTest {

    @Test
    void modificadorCambiaLaColumnaSoloEnEsaFila() throws Exception {
        BaseDatosPrueba.reiniciar();
        // The update is expected to return true.
        assertTrue(DBHelper.modificador("Cristal cambiado", "Partes", "Comentario", "IdParte", 2));
        assertEquals("Cristal cambiado", BaseDatosPrueba.valor("SELECT Comentario FROM Partes WHERE IdParte = 2"));
        // Parte 1 keeps its sample comment, so the update used the key.
        assertEquals("Ventana del salón rota", BaseDatosPrueba.valor("SELECT Comentario FROM Partes WHERE IdParte = 1"));
    }
}
