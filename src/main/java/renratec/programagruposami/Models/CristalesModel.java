/*
 * Mutable bean for one glass record: ids linking it to an encargo, a parte and a state,
 * descriptive strings, a quantity, five Alto/Ancho pairs of doubles and three int fields at the
 * end. The fields are protected, so subclasses and other classes in this package can read and
 * write them directly as well as through the getters and setters. A full constructor fills every
 * field except Recuperacion, and a short one fills only the id and Rotura. No accessor validates
 * or converts its input.
 */
package renratec.programagruposami.Models;

public class CristalesModel {
    /**
     * The four id fields are plain ints that nothing here checks; an object built with the short
     * constructor leaves the last three at 0.
     */
    protected int IdCristal;
    protected int IdEncargo;
    protected int IdParte;
    protected int IdEstado;
    protected String Rotura;
    protected String Material;
    protected String Tipo;
    protected String Construccion;
    protected String Posicion;
    protected String Desperfectos;
    /**
     * Cantidad is an int with no lower bound enforced, so 0 or a negative count is stored as
     * given.
     */
    protected int Cantidad;
    /**
     * ModeloA and ModeloB are separate strings with Camara and Palilleria between them, and the
     * constructor takes them in that same interleaved order.
     */
    protected String ModeloA;
    protected String Camara;
    protected String Palilleria;
    protected String ModeloB;
    /**
     * The ten dimension fields come in Alto/Ancho pairs for Luz, Espatula, Ofertada, Formulada and
     * Modificada. Each is set independently, so setLuzAlto(1.2) leaves LuzAncho and every other
     * pair at their previous values.
     */
    protected double LuzAlto;
    protected double LuzAncho;
    protected double EspatulaAlto;
    protected double EspatulaAncho;
    protected double OfertadaAlto;
    protected double OfertadaAncho;
    protected double FormuladaAlto;
    protected double FormuladaAncho;
    protected double ModificadaAlto;
    protected double ModificadaAncho;
    /**
     * Sellado, ManufacturaA, ManufacturaB and Observaciones are free text; nothing limits their
     * length or content before they are stored.
     */
    protected String Sellado;
    protected String ManufacturaA;
    protected String ManufacturaB;
    protected String Observaciones;
    /**
     * Restos, Recogido and Recuperacion are ints rather than booleans, and the code gives no
     * meaning to particular values.
     */
    protected int Restos;
    protected int Recogido;
    protected int Recuperacion;

    /**
     * Parameters follow the field order from IdCristal to Recogido. Recuperacion has no parameter,
     * so it starts at 0 and only setRecuperacion changes it. With 31 positional parameters,
     * swapping two of the same type, e.g. luzAlto and luzAncho, still compiles, so callers must
     * keep this exact order.
     */
    public CristalesModel(int idCristal, int idEncargo, int idParte, int idEstado, String rotura, String material, String tipo, String construccion, String posicion, String desperfectos, int cantidad, String modeloA, String camara, String palilleria, String modeloB, double luzAlto, double luzAncho, double espatulaAlto, double espatulaAncho, double ofertadaAlto, double ofertadaAncho, double formuladaAlto, double formuladaAncho, double modificadaAlto, double modificadaAncho, String sellado, String manufacturaA, String manufacturaB, String observaciones, int restos, int recogido) {
        IdCristal = idCristal;
        IdEncargo = idEncargo;
        IdParte = idParte;
        IdEstado = idEstado;
        Rotura = rotura;
        Material = material;
        Tipo = tipo;
        Construccion = construccion;
        Posicion = posicion;
        Desperfectos = desperfectos;
        Cantidad = cantidad;
        ModeloA = modeloA;
        Camara = camara;
        Palilleria = palilleria;
        ModeloB = modeloB;
        LuzAlto = luzAlto;
        LuzAncho = luzAncho;
        EspatulaAlto = espatulaAlto;
        EspatulaAncho = espatulaAncho;
        OfertadaAlto = ofertadaAlto;
        OfertadaAncho = ofertadaAncho;
        FormuladaAlto = formuladaAlto;
        FormuladaAncho = formuladaAncho;
        ModificadaAlto = modificadaAlto;
        ModificadaAncho = modificadaAncho;
        Sellado = sellado;
        ManufacturaA = manufacturaA;
        ManufacturaB = manufacturaB;
        Observaciones = observaciones;
        Restos = restos;
        Recogido = recogido;
    }

    /**
     * Like every accessor here, this only reads or writes the field; the class opens no database
     * connection.
     */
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

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
    }

    public String getMaterial() {
        return Material;
    }

    public void setMaterial(String material) {
        Material = material;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getConstruccion() {
        return Construccion;
    }

    public void setConstruccion(String construccion) {
        Construccion = construccion;
    }

    public String getPosicion() {
        return Posicion;
    }

    public void setPosicion(String posicion) {
        Posicion = posicion;
    }

    public String getDesperfectos() {
        return Desperfectos;
    }

    public void setDesperfectos(String desperfectos) {
        Desperfectos = desperfectos;
    }

    public int getCantidad() {
        return Cantidad;
    }

    public void setCantidad(int cantidad) {
        Cantidad = cantidad;
    }

    public String getModeloA() {
        return ModeloA;
    }

    public void setModeloA(String modeloA) {
        ModeloA = modeloA;
    }

    public String getCamara() {
        return Camara;
    }

    public void setCamara(String camara) {
        Camara = camara;
    }

    public String getPalilleria() {
        return Palilleria;
    }

    public void setPalilleria(String palilleria) {
        Palilleria = palilleria;
    }

    public String getModeloB() {
        return ModeloB;
    }

    public void setModeloB(String modeloB) {
        ModeloB = modeloB;
    }

    public double getLuzAlto() {
        return LuzAlto;
    }

    public void setLuzAlto(double luzAlto) {
        LuzAlto = luzAlto;
    }

    public double getLuzAncho() {
        return LuzAncho;
    }

    public void setLuzAncho(double luzAncho) {
        LuzAncho = luzAncho;
    }

    public double getEspatulaAlto() {
        return EspatulaAlto;
    }

    public void setEspatulaAlto(double espatulaAlto) {
        EspatulaAlto = espatulaAlto;
    }

    public double getEspatulaAncho() {
        return EspatulaAncho;
    }

    public void setEspatulaAncho(double espatulaAncho) {
        EspatulaAncho = espatulaAncho;
    }

    public double getOfertadaAlto() {
        return OfertadaAlto;
    }

    public void setOfertadaAlto(double ofertadaAlto) {
        OfertadaAlto = ofertadaAlto;
    }

    public double getOfertadaAncho() {
        return OfertadaAncho;
    }

    public void setOfertadaAncho(double ofertadaAncho) {
        OfertadaAncho = ofertadaAncho;
    }

    public double getFormuladaAlto() {
        return FormuladaAlto;
    }

    public void setFormuladaAlto(double formuladaAlto) {
        FormuladaAlto = formuladaAlto;
    }

    public double getFormuladaAncho() {
        return FormuladaAncho;
    }

    public void setFormuladaAncho(double formuladaAncho) {
        FormuladaAncho = formuladaAncho;
    }

    public double getModificadaAlto() {
        return ModificadaAlto;
    }

    public void setModificadaAlto(double modificadaAlto) {
        ModificadaAlto = modificadaAlto;
    }

    public double getModificadaAncho() {
        return ModificadaAncho;
    }

    public void setModificadaAncho(double modificadaAncho) {
        ModificadaAncho = modificadaAncho;
    }

    public String getSellado() {
        return Sellado;
    }

    public void setSellado(String sellado) {
        Sellado = sellado;
    }

    public String getManufacturaA() {
        return ManufacturaA;
    }

    public void setManufacturaA(String manufacturaA) {
        ManufacturaA = manufacturaA;
    }

    public String getManufacturaB() {
        return ManufacturaB;
    }

    public void setManufacturaB(String manufacturaB) {
        ManufacturaB = manufacturaB;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public int getRestos() {
        return Restos;
    }

    public void setRestos(int restos) {
        Restos = restos;
    }

    public int getRecogido() {
        return Recogido;
    }

    public void setRecogido(int recogido) {
        Recogido = recogido;
    }

    /**
     * Neither constructor sets Recuperacion, so this returns 0 unless setRecuperacion was called.
     */
    public int getRecuperacion() {
        return Recuperacion;
    }

    public void setRecuperacion(int recuperacion) {
        Recuperacion = recuperacion;
    }

    /**
     * Sets only IdCristal and Rotura; every other field keeps its default (0 for ints, 0.0 for
     * doubles, null for strings), so getMaterial returns null on such an object.
     */
    public CristalesModel(int idCristal, String rotura) {
        IdCristal = idCristal;
        Rotura = rotura;
    }

    public int getIdCristal() {
        return IdCristal;
    }

    /**
     * The id can change after construction, and the object keeps no record of its earlier value.
     */
    public void setIdCristal(int idCristal) {
        IdCristal = idCristal;
    }

    public String getRotura() {
        return Rotura;
    }

    public void setRotura(String rotura) {
        Rotura = rotura;
    }
}
