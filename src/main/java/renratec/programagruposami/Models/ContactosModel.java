/*
 * Plain holder for one client contact row. The constructor sets all five fields, and only getters
 * read them back, so a changed contact needs a new instance.
 */
package renratec.programagruposami.Models;

/**
 * Contacto de un cliente (telefono, email...) tal como esta en la tabla Contactos.
 */
public class ContactosModel {
    private int IdContacto;
    /**
     * Links the contact to its client. The contact tests read every contact of one client through
     * this id.
     */
    private int IdCliente;
    private String Tipo;
    private String Valor;
    /**
     * Only one contact per client is expected to carry this flag set. The tests check that marking
     * another contact clears it on the rest.
     */
    private boolean Principal;

    public ContactosModel(int idContacto, int idCliente, String tipo, String valor, boolean principal) {
        IdContacto = idContacto;
        IdCliente = idCliente;
        Tipo = tipo;
        Valor = valor;
        Principal = principal;
    }

    public int getIdContacto() {
        return IdContacto;
    }

    public int getIdCliente() {
        return IdCliente;
    }

    public String getTipo() {
        return Tipo;
    }

    public String getValor() {
        return Valor;
    }

    public boolean getPrincipal() {
        return Principal;
    }
}
