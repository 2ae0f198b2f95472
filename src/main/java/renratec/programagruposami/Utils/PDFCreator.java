/*
 * Builds a PDF report for one part, given by IdParte, from rows in the GrupoSami database, with
 * one A4 section per crystal of the part. Both public generators first resolve shared header data
 * through a chain of lookups: Partes gives the client, address and assignment ids, Asignaciones
 * gives the worker id, and Mediciones gives the signature and the flags. They then walk the
 * Cristales rows, building the client, crystal and signature tables for each crystal and adding
 * them to the document, followed by an optional extra page of category images. CrearPDF also
 * places up to three photos at fixed positions on each crystal's page, and CrearPDFSinImagenes
 * leaves that photo block out. Every image is fetched over HTTP from the host held in SERVIDOR,
 * and one database connection serves all queries until it is closed at the end.
 */
package renratec.programagruposami.Utils;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.AreaBreakType;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.imgscalr.Scalr;

/**
 * Stateless helper class: every member is static, and the only shared value is the SERVIDOR
 * constant. Each generator opens its own connection through DBHelper and closes it before
 * returning, so calls do not depend on each other or need to run in any order.
 */
public class PDFCreator {

    private static final String SERVIDOR = DBHelper.SERVIDOR;

    /**
     * Scalr in AUTOMATIC mode keeps the aspect ratio and fits the image to the dimension that
     * matches its orientation, chooses a quality method based on size, and then applies an
     * antialiasing filter. For example, a 4000x3000 image with targets 800x800 is fitted to width
     * and comes out as 800x600.
     */
    public static BufferedImage resizeImage(BufferedImage originalImage, int targetWidth, int targetHeight) throws Exception {
        return Scalr.resize(originalImage, Scalr.Method.AUTOMATIC, Scalr.Mode.AUTOMATIC, targetWidth, targetHeight, Scalr.OP_ANTIALIAS);
    }

    /**
     * Writes the report to the file path archivo. It works in three phases: header lookups, a page
     * count, and then one pass per crystal that adds its tables and images. IOException comes from
     * creating the writer and the images, and SQLException from the statements that sit outside
     * any try block.
     */
    public static void CrearPDF(String archivo, int IdParte) throws IOException, SQLException {
        //Establecemos e inicializamos nuestras variables locales
        int IdCliente = 0;
        int IdDireccion = 0;
        int IdAsignacion = 0;
        String Compania = "";
        String Siniestro = "";
        String Comentario = "";
        String Nombre = "";
        String Apellidos = "";
        String RazonSocial = "";
        String Direccion = "";
        String Poblacion = "";
        String CodigoPostal = "";
        int IdTrabajador = 0;
        String NombreTrabajador = "";
        String ApellidosTrabajador = "";


        String Firma = "";
        String Fecha = "";
        boolean Conformidad = false;
        boolean Estetica = false;
        boolean Indemnizacion = false;
        String ComentarioMedicion = "";


        // This one connection is shared by every query in the method, including those run inside
        // the crystal loop, and it is closed only after the document is closed.
        Connection connection = DBHelper.getConnection();
        //Datos del Parte (IdParte, IdCliente, IdDireccion, Compania)
        if (connection != null) {
            try {
                // The Partes row is the root of the header data, because the IdCliente,
                // IdDireccion and IdAsignacion read here key the next three lookups, so this query
                // has to run first. If no row matches, those ids stay 0 and the later queries
                // search for id 0. Only the first matching row is read.
                PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Partes WHERE IdParte = ?");
                ps.setInt(1, IdParte);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    IdCliente = rs.getInt("IdCliente");
                    IdDireccion = rs.getInt("IdDireccion");
                    IdAsignacion = rs.getInt("IdAsignacion");
                    Compania = rs.getString("Compania");
                    Siniestro = rs.getString("Siniestro");
                    Comentario = rs.getString("Comentario");
                }
            } catch (SQLException throwables) {
                // Each header lookup has its own try block. An SQL failure here is printed, and
                // the method carries on with the defaults instead of stopping the report.
                throwables.printStackTrace();
            }
            //Datos del Cliente por el IdCliente (Nombre,Apellidos/RazonSocial)
            try {
                // The client's Nombre, Apellidos and RazonSocial are each printed later only when
                // they are non-null and non-empty, so a page can show any mix of the three.
                PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Clientes WHERE IdCliente = ?");
                ps.setInt(1, IdCliente);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Nombre = rs.getString("Nombre");
                    Apellidos = rs.getString("Apellidos");
                    RazonSocial = rs.getString("RazonSocial");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la Direccion por el IdDireccion (Direccion,Poblacion,CodigoPostal)
            try {
                // Only the first address row is used. Direccion is printed as a plain row and
                // Poblacion as a highlighted row.
                String query = "SELECT * FROM GrupoSami.Direcciones WHERE IdDireccion = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdDireccion);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Direccion = rs.getString("Direccion");
                    Poblacion = rs.getString("Poblacion");
                    CodigoPostal = rs.getString("CodigoPostal");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la Asignacion por el IdAsignacion (IdTrabajador)
            try {
                // This lookup must come before the Trabajadores query because it supplies
                // IdTrabajador. If there is no assignment, the worker id stays 0.
                String query = "SELECT * FROM GrupoSami.Asignaciones WHERE IdAsignacion = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdAsignacion);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    IdTrabajador = rs.getInt("IdTrabajador");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos del Trabajador por el IdTrabajador (Nombre,Apellidos)
            try {
                // The worker's Nombre is the value printed in the "Operario" row of every page.
                String query = "SELECT * FROM GrupoSami.Trabajadores WHERE IdTrabajador = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdTrabajador);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    NombreTrabajador = rs.getString("Nombre");
                    ApellidosTrabajador = rs.getString("Apellidos");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la medicion del IdParte (Firma, Fecha, Conformidad, Estetica, Indemnizacion, Comentario)
            try {
                // Mediciones is keyed by the part, not the crystal, so the same signature, date,
                // flags and comment are repeated on every crystal's page.
                String query = "SELECT * FROM GrupoSami.Mediciones WHERE IdParte = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdParte);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Firma = rs.getString("Firma");
                    Fecha = rs.getString("Fecha");
                    // JDBC getBoolean returns false for SQL NULL, so a flag left empty prints as
                    // "No confome" or leaves out the Estetica and Indemnizacion rows.
                    Conformidad = rs.getBoolean("Conformidad");
                    Estetica = rs.getBoolean("Estetica");
                    Indemnizacion = rs.getBoolean("Indemnizacion");
                    ComentarioMedicion = rs.getString("Comentario");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        //Fin de la Recopila/Acceso a datos de la BBDD
        // Data del PDF
        PdfWriter writer = new PdfWriter(archivo);
        PdfDocument pdfDocument = new PdfDocument(writer);
        Document document = new Document(pdfDocument);
        // A4 is 595 x 842 points, measured from the bottom-left corner. Every fixed position in
        // this method, such as x 520 and y 815 for the page label, is laid out against that size.
        pdfDocument.setDefaultPageSize(PageSize.A4);
        // A single column 200 points wide. Every addCell on a table built from it starts a new
        // row, so each label becomes its own row, in the order the cells are added.
        float[] anchotablas = new float[]{200f};
        // numerodepaginas holds the number of crystals. paginaactual is the zero-based index of
        // the crystal being drawn.
        int numerodepaginas = 0, paginaactual = 0;

        //Obtener el numero de cristales por cada Parte para el numero de las paginas
        try {
            // COUNT(*) returns exactly one row, and the loop keeps its value. With 3 crystals the
            // labels read "1 / 3", "2 / 3" and "3 / 3". Extra image pages do not change this
            // count, so the label numbers crystals rather than physical pages.
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) AS COUNT FROM GrupoSami.Cristales WHERE IdParte = ? ");
            ps.setInt(1, IdParte);
            ResultSet rs2 = ps.executeQuery();
            while (rs2.next()) {
                numerodepaginas = rs2.getInt("COUNT");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Obtener la información acerca de los cristales que contiene el Parte (Cristales separado/s: siempre se duplica el contenido del resto en cada hoja)
        try {
            // The main loop makes one pass per crystal row. The cursor rs stays on the current
            // crystal for the whole body, so its columns (Rotura, the measurements, Desperfectos,
            // Restos and so on) can be read at any point while other queries run on the same
            // connection.
            PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Cristales WHERE IdParte = ? ");
            ps.setInt(1, IdParte);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A break before every crystal except the first starts each crystal on a fresh
                // page without leaving the first page blank. Any extra image page of the previous
                // crystal has already added its own break before this one.
                if (paginaactual != 0) {
                    document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
                }
                //Numero de Pagina
                float[] anchonumeropaginas = new float[]{60f};
                // Pinned at x 520, y 815 with width 60, which is the top-right corner of an A4
                // page. As a fixed-position element it does not push down the tables that follow
                // it.
                Table tablanumeropaginas = new Table(anchonumeropaginas).setFixedPosition(520, 815, 60).setFontSize(16).setBold().setTextAlignment(TextAlignment.CENTER);
                // Java evaluates this left to right: paginaactual + 1 is integer addition before
                // any string is involved. With paginaactual 0 and numerodepaginas 3 the label is
                // "1 / 3", not "01 / 3".
                tablanumeropaginas.addCell(paginaactual + 1 + " / " + numerodepaginas);

                //Tabla con información del Cliente (Nombre o RazonSocial, ,Telefono,Nº de Siniestro, Compañia, Fecha de medicion,Operario, Comentarios, Encargo)
                Table tableclientes = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);

                //Compañia en sombreado Gris
                Cell cellCompania = new Cell().add(new Paragraph("Compañía: " + Compania));
                // Grey background, 12 pt and bold mark the company row. The Poblacion row below
                // uses the same style.
                cellCompania.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                cellCompania.setFontSize(12);
                cellCompania.setBold();
                tableclientes.addCell(cellCompania);

                //Sinestro
                tableclientes.addCell("Nº de Siniestro: " + Siniestro);
                //Datos del Cliente
                if (Nombre != null && Nombre.length() > 0) {
                    tableclientes.addCell("Nombre: " + Nombre);
                }
                if (Apellidos != null && Apellidos.length() > 0) {
                    tableclientes.addCell("Apellidos: " + Apellidos);
                }
                if (RazonSocial != null && RazonSocial.length() > 0) {
                    tableclientes.addCell("Razón Social:" + RazonSocial);
                }

                //Direccion
                tableclientes.addCell("Direccion: " + Direccion);
                Cell cellPoblacion = new Cell().add(new Paragraph("Población: " + Poblacion));
                cellPoblacion.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                cellPoblacion.setFontSize(12);
                cellPoblacion.setBold();
                tableclientes.addCell(cellPoblacion);
                //Datos de contacto
                if (connection != null) {
                    try {
                        PreparedStatement ps2 = connection.prepareStatement("SELECT * FROM GrupoSami.Contactos WHERE IdCliente = ? ");
                        ps2.setInt(1, IdCliente);
                        ResultSet rs2 = ps2.executeQuery();
                        while (rs2.next()) {
                            String Tipo = rs2.getString("Tipo");
                            String Valor = rs2.getString("Valor");
                            if (Tipo.equals("Telefono")) {
                                tableclientes.addCell("Telefono: " + Valor);
                            }
                        }
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                }
                // These three rows are always added, even when empty. For example, a part with no
                // measurement row prints "Fecha de la medicion: " with nothing after it.
                tableclientes.addCell("Fecha de la medicion: " + Fecha);
                tableclientes.addCell("Operario: " + NombreTrabajador);
                tableclientes.addCell("Comentarios: " + Comentario);

                //Tabla con datos de los cristales
                Table tablacristales = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);

                //OBTENER Pendiente de Encargo
                int IdCristal = rs.getInt("IdCristal");
                try {
                    // Only the first Encargo is used. Its row goes into the client table rather
                    // than the crystal table, after Comentarios, which works because that table
                    // has not yet been added to the document.
                    String query = "SELECT * FROM GrupoSami.Encargos WHERE IdCristal = ? ";
                    PreparedStatement ps2 = connection.prepareStatement(query);
                    ps2.setInt(1, IdCristal);
                    ResultSet rs2 = ps2.executeQuery();
                    if (rs2.next()) {
                        String Descripcion = rs2.getString("Descripcion");
                        tableclientes.addCell("Descripcion del Encargo: " + Descripcion);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                // OBTENER Pendiente de Parte
                PreparedStatement ps2 = connection.prepareStatement("SELECT * FROM PendientesPartes WHERE IdCristal = " + IdCristal);
                ResultSet rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    Paragraph paragraphPendienteParte = new Paragraph("Pendiente de: ");
                    paragraphPendienteParte.add(rs2.getString("Motivo"));
                    // Fixed at x 20, y 800 with width 200, at the top-left of the current page in
                    // 16 pt bold. Because it is positioned absolutely, it lands there no matter
                    // what flow content is added after it.
                    paragraphPendienteParte.setFixedPosition(20, 800, 200).setFontSize(16).setBold();
                    document.add(paragraphPendienteParte);
                }

                //Columna 1ª Rotura	Material	Tipo	Contruccion	Posicion
                String rotura;
                String material;
                String tipo;
                String construccion;
                String posicion;
                rotura = rs.getString("Rotura");
                material = rs.getString("Material");
                tipo = rs.getString("Tipo");
                construccion = rs.getString("Construccion");
                posicion = rs.getString("Posicion");
                // The five classification columns are joined with single spaces into one row that
                // starts with "Rotura: ".
                tablacristales.addCell("Rotura: " + rotura + " " + material + " " + tipo + " " + construccion + " " + posicion);

                //Columna 2ª Modelo (Cantidad, Modelo de obra, Palileria, Manufactura)
                int cantidad;
                String modeloA;
                String modeloB;
                String camara;
                String palilleria;
                String manufactura;
                cantidad = rs.getInt("Cantidad");
                modeloA = rs.getString("ModeloA");
                camara = rs.getString("Camara");
                palilleria = rs.getString("Palilleria");
                modeloB = rs.getString("ModeloB");

                //Fila con Cantidad
                if (cantidad > 0) {
                    tablacristales.addCell("Cantidad: " + cantidad);
                }

                //Fila con Modelo de obra
                if (camara != null && camara.length() > 0) {
                    Cell modeloCell = new Cell().add(new Paragraph("Modelo:\n" + modeloA + "(Interior)\n " + camara + "\n" + palilleria + "\n " + modeloB + "(Exterior)"));
                    modeloCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(modeloCell);
                }
                if (camara == null || camara.length() == 0) {
                    Cell modeloCell = new Cell().add(new Paragraph("Modelo: " + modeloA));
                    modeloCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(modeloCell);
                }

                //Fila con medidas
                //Medida de luz
                double luzAlto, luzAncho, espatulaAlto, espatulaAncho, ofertadaAlto, ofertadaAncho, formuladaAlto, formuladaAncho, modificadaAlto, modificadaAncho;
                String sellado;
                // JDBC getDouble returns 0 for SQL NULL, so an unset measurement reads as 0 and
                // fails the non-zero checks below.
                luzAlto = rs.getDouble("LuzAlto");
                luzAncho = rs.getDouble("LuzAncho");
                espatulaAlto = rs.getDouble("EspatulaAlto");
                espatulaAncho = rs.getDouble("EspatulaAncho");
                ofertadaAlto = rs.getDouble("OfertadaAlto");
                ofertadaAncho = rs.getDouble("OfertadaAncho");
                formuladaAlto = rs.getDouble("FormuladaAlto");
                formuladaAncho = rs.getDouble("FormuladaAncho");
                modificadaAlto = rs.getDouble("ModificadaAlto");
                modificadaAncho = rs.getDouble("ModificadaAncho");
                sellado = rs.getString("Sellado");
                manufactura = rs.getString("ManufacturaA");
                rs.getString("ManufacturaB");
                //Fila con Medida de luz
                if (luzAlto != 0 && luzAncho != 0) {
                    tablacristales.addCell("Medida de Luz (Alto x Ancho): " + luzAlto + " x " + luzAncho);
                }
                //Fila con medida Espatula
                if (espatulaAlto != 0 && espatulaAncho != 0) {
                    // Only this measurement row carries "cm" units in its text, and it spells out
                    // both dimensions instead of using the "Alto x Ancho" form.
                    tablacristales.addCell("Espátula Alto: " + espatulaAlto + " cm y Espátula Ancho " + espatulaAncho + " cm");
                }
                //Fila con medida Formula
                if (formuladaAlto != 0 && formuladaAncho != 0) {
                    // The rows are printed as Luz, Espátula, Formulada, Ofertada, Modificada,
                    // which is not the order in which the columns were read above.
                    tablacristales.addCell("Medida Formula (Alto x Ancho): " + formuladaAlto + " x " + formuladaAncho);
                }
                //Fila con medida operario
                if (ofertadaAlto != 0 && ofertadaAncho != 0) {
                    // The Ofertada columns are printed under the label "Medida Operario". This is
                    // the only measurement row with a grey highlight.
                    Cell OfertadaCell = new Cell().add(new Paragraph("Medida Operario (Alto x Ancho): " + ofertadaAlto + " x " + ofertadaAncho));
                    OfertadaCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(OfertadaCell);
                }
                //Fila con medida modificada
                if (modificadaAlto != 0 && modificadaAncho != 0) {
                    tablacristales.addCell("Medidas a gusto del cliente (Alto x Ancho: " + modificadaAlto + " x " + modificadaAncho);
                }
                //Fila con el Sellado
                if (sellado != null) {
                    tablacristales.addCell("Sellado: " + sellado);
                }

                //Fila con Manufactura
                if (manufactura != null && manufactura.length() > 0) {
                    Cell cellManufactura = new Cell().add(new Paragraph("Manufactura:\n " + manufactura));
                    cellManufactura.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(cellManufactura);
                }

                //Imagenes de los CantoPulidos
                try {
                    // The four detail image categories (CantoPulido, Curvas, Bisel,
                    // EsquinasCortadas) follow the same pattern: only the first image of each
                    // category is used, its width is capped at 190 so it fits the 200-point
                    // column, it is centred, and it is added as its own row in this order.
                    PreparedStatement psCantoPulido = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psCantoPulido.setInt(1, IdCristal);
                    psCantoPulido.setString(2, "CantoPulido");
                    ResultSet rsCantoPulido = psCantoPulido.executeQuery();
                    if (rsCantoPulido.next()) {
                        String Ruta = rsCantoPulido.getString("Ruta");
                        // The image is downloaded when it is created here. Only SQLException is
                        // caught in these blocks, so an error while fetching the image leaves the
                        // method instead of being printed.
                        ImageData imageDataCantoPulido = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenCantoPulido = new Image(imageDataCantoPulido);
                        imagenCantoPulido.setMaxWidth(190);
                        imagenCantoPulido.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenCantoPulido);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de las Curvas
                try {
                    // Same rules as the CantoPulido image, with the category "Curvas".
                    PreparedStatement psCurvas = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psCurvas.setInt(1, IdCristal);
                    psCurvas.setString(2, "Curvas");
                    ResultSet rsCurvas = psCurvas.executeQuery();
                    if (rsCurvas.next()) {
                        String Ruta = rsCurvas.getString("Ruta");
                        ImageData imageDataCurvas = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenCurvas = new Image(imageDataCurvas);
                        imagenCurvas.setMaxWidth(190);
                        imagenCurvas.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenCurvas);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de los Biseles
                try {
                    // Same rules as the CantoPulido image, with the category "Bisel".
                    PreparedStatement psBisel = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psBisel.setInt(1, IdCristal);
                    psBisel.setString(2, "Bisel");
                    ResultSet rsBisel = psBisel.executeQuery();
                    if (rsBisel.next()) {
                        String Ruta = rsBisel.getString("Ruta");
                        ImageData imageDataBisel = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenBisel = new Image(imageDataBisel);
                        imagenBisel.setMaxWidth(190);
                        imagenBisel.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenBisel);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de las EsquinasCortadas
                try {
                    // Same rules as the CantoPulido image, with the category "EsquinasCortadas".
                    // This is the last image row before the text rows about damage and remains.
                    PreparedStatement psEsquinasCortadas = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psEsquinasCortadas.setInt(1, IdCristal);
                    psEsquinasCortadas.setString(2, "EsquinasCortadas");
                    ResultSet rsEsquinasCortadas = psEsquinasCortadas.executeQuery();
                    if (rsEsquinasCortadas.next()) {
                        String Ruta = rsEsquinasCortadas.getString("Ruta");
                        ImageData imageDataEsquinasCortadas = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenEsquinasCortadas = new Image(imageDataEsquinasCortadas);
                        imagenEsquinasCortadas.setMaxWidth(190);
                        imagenEsquinasCortadas.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenEsquinasCortadas);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                // This is the crystal's free-text Desperfectos column, separate from the
                // Desperfectos image category printed on the extra page.
                String desperfectos = rs.getString("Desperfectos");
                if (desperfectos != null && desperfectos.length() > 0) {
                    tablacristales.addCell("Desperfectos: " + desperfectos);
                }
                // Restos and Recogido always add exactly one row each. A NULL value reads as
                // false, which prints the negative wording.
                boolean restos = rs.getBoolean("Restos");
                boolean recogido = rs.getBoolean("Recogido");
                if (restos) {
                    tablacristales.addCell("Guarda restos");
                } else {
                    tablacristales.addCell("No guarda restos");
                }
                if (recogido) {
                    tablacristales.addCell("Restos recogidos");
                } else {
                    tablacristales.addCell("Restos No recogidos");
                }

                // Observations are printed only when non-null and non-empty, as the last row of
                // the crystal table.
                String observaciones = rs.getString("Observaciones");
                if (observaciones != null && observaciones.length() > 0){
                    tablacristales.addCell("Observaciones sobre la instalación: " + observaciones);
                }


                //Tabla con datos sobre la firma
                Table tablafirma = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);
                // Firma holds a path relative to SERVIDOR. With no measurement row it keeps its ""
                // default, so no signature image is fetched.
                if (Firma.length() > 0) {
                    ImageData imageDataFirma = ImageDataFactory.create("http://" + SERVIDOR + "/" + Firma);
                    Image imagenFirma = new Image(imageDataFirma);
                    float Ancho = imagenFirma.getImageWidth();
                    float Alto = imagenFirma.getImageHeight();
                    // An image that is strictly wider than it is tall is drawn unrotated. Any
                    // other image, including a square one, is rotated 90 degrees. Both branches
                    // force a 150x75 size, so a 600x300 signature fits exactly, while a 400x400
                    // one is rotated and stretched to 2:1.
                    if (Ancho > Alto) {
                        imagenFirma.setWidth(150).setHeight(75);
                        tablafirma.addCell(imagenFirma);
                    } else {

                        imagenFirma.setRotationAngle(Math.toRadians(90));
                        imagenFirma.setWidth(150).setHeight(75);
                        tablafirma.addCell(imagenFirma);
                    }
                }

                // Conformity always produces one row. Estetica and Indemnizacion add a row only
                // when true.
                if (Conformidad) {
                    tablafirma.addCell("Cliente confome");
                } else {
                    tablafirma.addCell("Cliente No confome");
                }
                if (Estetica) {
                    tablafirma.addCell("Cliente solicita estética");
                }
                if (Indemnizacion) {
                    tablafirma.addCell("Cliente solicita indemnizacion");
                }
                if (ComentarioMedicion != null && ComentarioMedicion.length() > 0) {
                    tablafirma.addCell("Comentario sobre la medicion:\n" + ComentarioMedicion);
                }

                // The photo table collects up to three photos for this crystal, one each from the
                // Lejos, Intermedia and Cerca categories, using the first match of each.
                Table tablafotos = new Table(anchotablas);
                //Fotos con tag Lejos
                try {
                    PreparedStatement psImagenLejos = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psImagenLejos.setInt(1, IdCristal);
                    psImagenLejos.setString(2, "Lejos");
                    ResultSet rsImagenLejos = psImagenLejos.executeQuery();
                    if (rsImagenLejos.next()) {
                        String Ruta = rsImagenLejos.getString("Ruta");
                        ImageData imageData1 = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagen1 = new Image(imageData1);
                        float ancho = imagen1.getImageWidth();
                        float alto = imagen1.getImageHeight();
                        // Strictly taller images stay upright. Landscape and square images take
                        // the rotated branch. scaleToFit keeps the aspect ratio, and its box is
                        // swapped between the branches, 1200x2500 against 2500x1200, so it matches
                        // the unrotated shape of each image.
                        if (alto > ancho) {
                            imagen1 = imagen1.scaleToFit(1200, 2500);
                            // Fixed at x 360, width 250, in the right half of the crystal's own
                            // page; Lejos sits highest, Intermedia in the middle and Cerca lowest.
                            imagen1.setFixedPosition(360, 560, 250);
                        } else {
                            imagen1.setRotationAngle(Math.toRadians(270));
                            imagen1 = imagen1.scaleToFit(2500, 1200);
                            // Rotated Lejos shots use a bottom of 800 instead of 560. The same x
                            // 360 and width 250 apply in both branches.
                            imagen1.setFixedPosition(360, 800, 250);
                        }
                        // The cell border is removed so that only the photo shows.
                        Cell foto1cell = new Cell().add(imagen1);
                        foto1cell.setBorder(Border.NO_BORDER);
                        tablafotos.addCell(foto1cell);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Fotos con tag Intermedia
                try {
                    PreparedStatement psImagenInter = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psImagenInter.setInt(1, IdCristal);
                    psImagenInter.setString(2, "Intermedia");
                    ResultSet rsImagenInter = psImagenInter.executeQuery();
                    if (rsImagenInter.next()) {
                        String Ruta = rsImagenInter.getString("Ruta");
                        ImageData imageData2 = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagen2 = new Image(imageData2);
                        float ancho = imagen2.getImageWidth();
                        float alto = imagen2.getImageHeight();
                        if (alto > ancho) {
                            imagen2 = imagen2.scaleToFit(1200, 2500);
                            // Same rules as the Lejos photo, with bottoms of 290 when upright and
                            // 530 when rotated.
                            imagen2.setFixedPosition(360, 290, 250);
                        } else {
                            imagen2.setRotationAngle(Math.toRadians(270));
                            imagen2 = imagen2.scaleToFit(2500, 1200);
                            imagen2.setFixedPosition(360, 530, 250);
                        }
                        Cell foto2cell = new Cell().add(imagen2);
                        foto2cell.setBorder(Border.NO_BORDER);
                        tablafotos.addCell(foto2cell);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Fotos con tag Cerca
                try {
                    PreparedStatement psImagenCerca = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psImagenCerca.setInt(1, IdCristal);
                    psImagenCerca.setString(2, "Cerca");
                    ResultSet rsImagenCerca = psImagenCerca.executeQuery();
                    if (rsImagenCerca.next()) {
                        String Ruta = rsImagenCerca.getString("Ruta");
                        ImageData imageData3 = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagen3 = new Image(imageData3);
                        float ancho = imagen3.getImageWidth();
                        float alto = imagen3.getImageHeight();
                        if (alto > ancho) {
                            imagen3 = imagen3.scaleToFit(1200, 2500);
                            // Same rules as the Lejos photo, with bottoms of 15 when upright and
                            // 280 when rotated, keeping the upright Cerca photo at the foot of the
                            // page.
                            imagen3.setFixedPosition(360, 15, 250);
                        } else {
                            imagen3.setRotationAngle(Math.toRadians(270));
                            imagen3 = imagen3.scaleToFit(2500, 1200);
                            imagen3.setFixedPosition(360, 280, 250);
                        }
                        Cell foto3cell = new Cell().add(imagen3);
                        foto3cell.setBorder(Border.NO_BORDER);
                        tablafotos.addCell(foto3cell);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                // The photo table goes onto the crystal's page before the page label and the text
                // tables.
                document.add(tablafotos).setBorder(Border.NO_BORDER);

                //Creamos una pagina por cada Cristal con el apartado de los datos del cliente y otro con el del cristal



                //Añadimos los paragraf, las tablas y las imagenes dinamicas
                document.add(tablanumeropaginas);
                document.add(new Paragraph("Datos del clientes").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tableclientes.setMarginBottom(10));
                document.add(new Paragraph("Datos del Cristal").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tablacristales.setMarginBottom(10));
                document.add(new Paragraph("Firma del Cliente").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tablafirma);


                //Si el cristal tiene imagenes que no sean Cerca, Intermedia o Lejos se crea otra pagina con las imagenes (Desperfectos, Dibujos, Complementarias), 3 imagenes por fila y con el parrafo correspondiente, ej: si es de Desperfectos se pone "Imagenes de Desperfectos"
                try {
                    // This existence check covers all three categories at once. Its first row
                    // decides whether an extra page is started for this crystal.
                    String query = "SELECT * FROM Imagenes WHERE IdCristal = ? AND Categoria IN (?, ?, ?)";
                    PreparedStatement paginaNueva = connection.prepareStatement(query);
                    paginaNueva.setInt(1, IdCristal);
                    paginaNueva.setString(2, "Desperfectos");
                    paginaNueva.setString(3, "Dibujo");
                    paginaNueva.setString(4, "Complementaria");
                    ResultSet rsPaginaNueva = paginaNueva.executeQuery();
                    // Only the categories printed on the extra page (Desperfectos, Dibujo,
                    // Complementaria) trigger its page break, so it is never left blank.
                    if (rsPaginaNueva.next()) {
                        document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
                    }

                    // The three category queries are opened together and then read one after
                    // another, so the sections appear in the order Desperfectos, Dibujo,
                    // Complementaria on the same extra page.
                    PreparedStatement psDesperfectos = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psDesperfectos.setInt(1, IdCristal);
                    psDesperfectos.setString(2, "Desperfectos");
                    ResultSet rsDesperfectos = psDesperfectos.executeQuery();

                    PreparedStatement psDibujo = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psDibujo.setInt(1, IdCristal);
                    psDibujo.setString(2, "Dibujo");
                    ResultSet rsDibujo = psDibujo.executeQuery();

                    PreparedStatement psComplementaria = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psComplementaria.setInt(1, IdCristal);
                    psComplementaria.setString(2, "Complementaria");
                    ResultSet rsComplementaria = psComplementaria.executeQuery();

                    // The three-column tables fill left to right and wrap after every third cell,
                    // so 5 images give a row of 3 and a row of 2. Only the Desperfectos and
                    // Complementaria tables get padding of 10.
                    Table tablaDesperfectos = new Table(3).setPadding(10);
                    Table tablaDibujos = new Table(3);
                    Table tablaComplementaria = new Table(3).setPadding(10);
                    while (rsDesperfectos.next()) {
                        String Ruta = rsDesperfectos.getString("Ruta");
                        ImageData imageDataDesperfectos = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageDesperfectos = new Image(imageDataDesperfectos);
                        float ancho = imageDesperfectos.getImageWidth();
                        float alto = imageDesperfectos.getImageHeight();
                        // Strictly taller damage images stay upright, while landscape and square
                        // ones are rotated 270 degrees. Both are capped at a width of 250.
                        if (alto > ancho) {
                            imageDesperfectos.setMaxWidth(250);
                            tablaDesperfectos.addCell(imageDesperfectos);
                        } else {
                            imageDesperfectos.setRotationAngle(Math.toRadians(270));
                            imageDesperfectos.setMaxWidth(250);
                            tablaDesperfectos.addCell(imageDesperfectos);
                        }
                    }
                    // The heading and the table are added only when at least one image was read,
                    // so an empty category prints nothing at all.
                    if ((tablaDesperfectos != null && !tablaDesperfectos.isEmpty())) {
                        document.add(new Paragraph("Imagenes de Desperfectos"));
                        document.add(tablaDesperfectos);
                    }
                    while (rsDibujo.next()) {
                        String Ruta = rsDibujo.getString("Ruta");
                        ImageData imageDataDibujo = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageDibujo = new Image(imageDataDibujo);
                        float ancho = imageDibujo.getImageWidth();
                        float alto = imageDibujo.getImageHeight();
                        if (alto > ancho) {
                            // Drawings are held within 160x220 in both branches, which is smaller
                            // than the other two categories.
                            imageDibujo.setMaxWidth(160);
                            imageDibujo.setMaxHeight(220);
                            tablaDibujos.addCell(imageDibujo);
                        } else {
                            imageDibujo.setRotationAngle(Math.toRadians(270));
                            imageDibujo.setMaxWidth(160);
                            imageDibujo.setMaxHeight(220);
                            tablaDibujos.addCell(imageDibujo);
                        }
                    }
                    if (tablaDibujos != null && !tablaDibujos.isEmpty()) {
                        document.add(new Paragraph("Dibujos del Cristal"));
                        document.add(tablaDibujos);
                    }
                    // Complementary images follow the same rules as the damage images: upright
                    // when strictly taller, otherwise rotated 270 degrees, with a width cap of
                    // 250.
                    while (rsComplementaria.next()) {
                        String Ruta = rsComplementaria.getString("Ruta");
                        ImageData imageDataComplementaria = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageComplementaria = new Image(imageDataComplementaria);
                        float ancho = imageComplementaria.getImageWidth();
                        float alto = imageComplementaria.getImageHeight();
                        if (alto > ancho) {
                            imageComplementaria.setMaxWidth(250);
                            tablaComplementaria.addCell(imageComplementaria);
                        } else {
                            imageComplementaria.setRotationAngle(Math.toRadians(270));
                            imageComplementaria.setMaxWidth(250);
                            tablaComplementaria.addCell(imageComplementaria);
                        }
                    }
                    if (tablaComplementaria != null && !tablaComplementaria.isEmpty()) {
                        document.add(new Paragraph("Imagenes Complementarías"));
                        document.add(tablaComplementaria);
                    }


                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                // Incremented at the end of each crystal. It drives both the "k / N" label and
                // whether the next crystal starts with a page break.
                paginaactual += 1;
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        // Closing the Document finishes the PDF and closes the underlying writer and output file.
        // The file is not complete until this call.
        document.close();
        // The shared connection is closed after all queries, including those run inside the
        // crystal loop.
        connection.close();
    }

    /**
     * Produces the same report as CrearPDF, with the same data lookups, page labels, tables,
     * detail images, signature and extra image page, but without the fixed-position Lejos,
     * Intermedia and Cerca photo table. It returns true whenever it reaches the end; failures show
     * up as printed stack traces or thrown exceptions, never as false.
     */
    public static boolean CrearPDFSinImagenes(String archivo, int IdParte) throws IOException, SQLException {
        //Establecemos e inicializamos nuestras variables locales
        int IdCliente = 0;
        int IdDireccion = 0;
        int IdAsignacion = 0;
        String Compania = "";
        String Siniestro = "";
        String Comentario = "";
        String Nombre = "";
        String Apellidos = "";
        String RazonSocial = "";
        String Direccion = "";
        String Poblacion = "";
        String CodigoPostal = "";
        int IdTrabajador = 0;
        String NombreTrabajador = "";
        String ApellidosTrabajador = "";

        String Firma = "";
        String Fecha = "";
        boolean Conformidad = false;
        boolean Estetica = false;
        boolean Indemnizacion = false;
        String ComentarioMedicion = "";

        // One connection is shared by every query below and closed at the end after the document.
        Connection connection = DBHelper.getConnection();
        //Datos del Parte (IdParte, IdCliente, IdDireccion, Compania)
        if (connection != null) {
            try {
                // The Partes row supplies the client, address and assignment ids for the following
                // lookups. If no row matches, they stay 0.
                PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Partes WHERE IdParte = ?");
                ps.setInt(1, IdParte);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    IdCliente = rs.getInt("IdCliente");
                    IdDireccion = rs.getInt("IdDireccion");
                    IdAsignacion = rs.getInt("IdAsignacion");
                    Compania = rs.getString("Compania");
                    Siniestro = rs.getString("Siniestro");
                    Comentario = rs.getString("Comentario");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos del Cliente por el IdCliente (Nombre,Apellidos/RazonSocial)
            try {
                PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Clientes WHERE IdCliente = ?");
                ps.setInt(1, IdCliente);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Nombre = rs.getString("Nombre");
                    Apellidos = rs.getString("Apellidos");
                    RazonSocial = rs.getString("RazonSocial");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la Direccion por el IdDireccion (Direccion,Poblacion,CodigoPostal)
            try {
                String query = "SELECT * FROM GrupoSami.Direcciones WHERE IdDireccion = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdDireccion);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Direccion = rs.getString("Direccion");
                    Poblacion = rs.getString("Poblacion");
                    CodigoPostal = rs.getString("CodigoPostal");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la Asignacion por el IdAsignacion (IdTrabajador)
            try {
                // Must run before the Trabajadores query, because it provides IdTrabajador.
                String query = "SELECT * FROM GrupoSami.Asignaciones WHERE IdAsignacion = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdAsignacion);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    IdTrabajador = rs.getInt("IdTrabajador");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos del Trabajador por el IdTrabajador (Nombre,Apellidos)
            try {
                String query = "SELECT * FROM GrupoSami.Trabajadores WHERE IdTrabajador = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdTrabajador);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    NombreTrabajador = rs.getString("Nombre");
                    ApellidosTrabajador = rs.getString("Apellidos");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            //Datos de la medicion del IdParte (Firma, Fecha, Conformidad, Estetica, Indemnizacion, Comentario)
            try {
                // The measurement data is per part, so its signature and flags repeat on every
                // crystal's page.
                String query = "SELECT * FROM GrupoSami.Mediciones WHERE IdParte = ? ";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, IdParte);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    Firma = rs.getString("Firma");
                    Fecha = rs.getString("Fecha");
                    Conformidad = rs.getBoolean("Conformidad");
                    Estetica = rs.getBoolean("Estetica");
                    Indemnizacion = rs.getBoolean("Indemnizacion");
                    ComentarioMedicion = rs.getString("Comentario");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        //Fin de la Recopila/Acceso a datos de la BBDD
        // Data del PDF
        PdfWriter writer = new PdfWriter(archivo);
        PdfDocument pdfDocument = new PdfDocument(writer);
        Document document = new Document(pdfDocument);
        pdfDocument.setDefaultPageSize(PageSize.A4);
        float[] anchotablas = new float[]{200f};
        int numerodepaginas = 0, paginaactual = 0;

        //Obtener el numero de cristales por cada Parte para el numero de las paginas
        try {
            // The count of crystals is the N in each "k / N" label. Extra image pages do not
            // change it.
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) AS COUNT FROM GrupoSami.Cristales WHERE IdParte = ? ");
            ps.setInt(1, IdParte);
            ResultSet rs2 = ps.executeQuery();
            while (rs2.next()) {
                numerodepaginas = rs2.getInt("COUNT");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Obtener la información acerca de los cristales que contiene el Parte (Cristales separado/s: siempre se duplica el contenido del resto en cada hoja)
        try {
            // One pass per crystal row, with rs staying on the current crystal while the other
            // queries run.
            PreparedStatement ps = connection.prepareStatement("SELECT * FROM GrupoSami.Cristales WHERE IdParte = ? ");
            ps.setInt(1, IdParte);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A break before every crystal except the first, so the document does not begin
                // with a blank page.
                if (paginaactual != 0) {
                    document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
                }
                //Numero de Pagina
                float[] anchonumeropaginas = new float[]{60f};
                Table tablanumeropaginas = new Table(anchonumeropaginas).setFixedPosition(520, 815, 60).setFontSize(16).setBold().setTextAlignment(TextAlignment.CENTER);
                // Integer addition happens before concatenation: paginaactual 1 with 4 crystals
                // prints "2 / 4".
                tablanumeropaginas.addCell(paginaactual + 1 + " / " + numerodepaginas);

                //Tabla con información del Cliente (Nombre o RazonSocial, ,Telefono,Nº de Siniestro, Compañia, Fecha de medicion,Operario, Comentarios, Encargo)
                Table tableclientes = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);

                //Compañia en sombreado Gris
                Cell cellCompania = new Cell().add(new Paragraph("Compañía: " + Compania));
                cellCompania.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                cellCompania.setFontSize(12);
                cellCompania.setBold();
                tableclientes.addCell(cellCompania);

                //Sinestro
                tableclientes.addCell("Nº de Siniestro: " + Siniestro);
                //Datos del Cliente
                if (Nombre != null && Nombre.length() > 0) {
                    tableclientes.addCell("Nombre: " + Nombre);
                }
                if (Apellidos != null && Apellidos.length() > 0) {
                    tableclientes.addCell("Apellidos: " + Apellidos);
                }
                if (RazonSocial != null && RazonSocial.length() > 0) {
                    tableclientes.addCell("Razón Social:" + RazonSocial);
                }

                //Direccion
                tableclientes.addCell("Direccion: " + Direccion);
                Cell cellPoblacion = new Cell().add(new Paragraph("Población: " + Poblacion));
                cellPoblacion.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                cellPoblacion.setFontSize(12);
                cellPoblacion.setBold();
                tableclientes.addCell(cellPoblacion);
                //Datos de contacto
                if (connection != null) {
                    try {
                        PreparedStatement ps2 = connection.prepareStatement("SELECT * FROM GrupoSami.Contactos WHERE IdCliente = ? ");
                        ps2.setInt(1, IdCliente);
                        ResultSet rs2 = ps2.executeQuery();
                        while (rs2.next()) {
                            String Tipo = rs2.getString("Tipo");
                            String Valor = rs2.getString("Valor");
                            if (Tipo.equals("Telefono")) {
                                tableclientes.addCell("Telefono: " + Valor);
                            }
                        }
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                }
                tableclientes.addCell("Fecha de la medicion: " + Fecha);
                tableclientes.addCell("Operario: " + NombreTrabajador);
                tableclientes.addCell("Comentarios: " + Comentario);

                //Tabla con datos de los cristales
                Table tablacristales = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);

                //OBTENER Pendiente de Encargo
                int IdCristal = rs.getInt("IdCristal");
                try {
                    String query = "SELECT * FROM GrupoSami.Encargos WHERE IdCristal = ? ";
                    PreparedStatement ps2 = connection.prepareStatement(query);
                    ps2.setInt(1, IdCristal);
                    ResultSet rs2 = ps2.executeQuery();
                    if (rs2.next()) {
                        String Descripcion = rs2.getString("Descripcion");
                        tableclientes.addCell("Descripcion del Encargo: " + Descripcion);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                // OBTENER Pendiente de Parte
                PreparedStatement ps2 = connection.prepareStatement("SELECT * FROM PendientesPartes WHERE IdCristal = " + IdCristal);
                ResultSet rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    Paragraph paragraphPendienteParte = new Paragraph("Pendiente de: ");
                    paragraphPendienteParte.add(rs2.getString("Motivo"));
                    paragraphPendienteParte.setFixedPosition(20, 800, 200).setFontSize(16).setBold();
                    document.add(paragraphPendienteParte);
                }

                //Columna 1ª Rotura	Material	Tipo	Contruccion	Posicion
                String rotura;
                String material;
                String tipo;
                String construccion;
                String posicion;
                rotura = rs.getString("Rotura");
                material = rs.getString("Material");
                tipo = rs.getString("Tipo");
                construccion = rs.getString("Construccion");
                posicion = rs.getString("Posicion");
                tablacristales.addCell("Rotura: " + rotura + " " + material + " " + tipo + " " + construccion + " " + posicion);

                //Columna 2ª Modelo (Cantidad, Modelo de obra, Palileria, Manufactura)
                int cantidad;
                String modeloA;
                String modeloB;
                String camara;
                String palilleria;
                String manufactura;
                cantidad = rs.getInt("Cantidad");
                modeloA = rs.getString("ModeloA");
                camara = rs.getString("Camara");
                palilleria = rs.getString("Palilleria");
                modeloB = rs.getString("ModeloB");

                //Fila con Cantidad
                if (cantidad > 0) {
                    tablacristales.addCell("Cantidad: " + cantidad);
                }

                //Fila con Modelo de obra
                if (camara != null && camara.length() > 0) {
                    Cell modeloCell = new Cell().add(new Paragraph("Modelo:\n" + modeloA + "(Interior)\n " + camara + "\n" + palilleria + "\n " + modeloB + "(Exterior)"));
                    modeloCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(modeloCell);
                }
                if (camara == null || camara.length() == 0) {
                    Cell modeloCell = new Cell().add(new Paragraph("Modelo: " + modeloA));
                    modeloCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(modeloCell);
                }

                //Fila con medidas
                //Medida de luz
                double luzAlto, luzAncho, espatulaAlto, espatulaAncho, ofertadaAlto, ofertadaAncho, formuladaAlto, formuladaAncho, modificadaAlto, modificadaAncho;
                String sellado;
                luzAlto = rs.getDouble("LuzAlto");
                luzAncho = rs.getDouble("LuzAncho");
                espatulaAlto = rs.getDouble("EspatulaAlto");
                espatulaAncho = rs.getDouble("EspatulaAncho");
                ofertadaAlto = rs.getDouble("OfertadaAlto");
                ofertadaAncho = rs.getDouble("OfertadaAncho");
                formuladaAlto = rs.getDouble("FormuladaAlto");
                formuladaAncho = rs.getDouble("FormuladaAncho");
                modificadaAlto = rs.getDouble("ModificadaAlto");
                modificadaAncho = rs.getDouble("ModificadaAncho");
                sellado = rs.getString("Sellado");
                manufactura = rs.getString("ManufacturaA");
                rs.getString("ManufacturaB");
                //Fila con Medida de luz
                if (luzAlto != 0 && luzAncho != 0) {
                    tablacristales.addCell("Medida de Luz (Alto x Ancho): " + luzAlto + " x " + luzAncho);
                }
                //Fila con medida Espatula
                if (espatulaAlto != 0 && espatulaAncho != 0) {
                    tablacristales.addCell("Espátula Alto: " + espatulaAlto + " cm y Espátula Ancho " + espatulaAncho + " cm");
                }
                //Fila con medida Formula
                if (formuladaAlto != 0 && formuladaAncho != 0) {
                    tablacristales.addCell("Medida Formula (Alto x Ancho): " + formuladaAlto + " x " + formuladaAncho);
                }
                //Fila con medida operario
                if (ofertadaAlto != 0 && ofertadaAncho != 0) {
                    Cell OfertadaCell = new Cell().add(new Paragraph("Medida Operario (Alto x Ancho): " + ofertadaAlto + " x " + ofertadaAncho));
                    OfertadaCell.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(OfertadaCell);
                }
                //Fila con medida modificada
                if (modificadaAlto != 0 && modificadaAncho != 0) {
                    tablacristales.addCell("Medidas a gusto del cliente (Alto x Ancho: " + modificadaAlto + " x " + modificadaAncho);
                }
                //Fila con el Sellado
                if (sellado != null) {
                    tablacristales.addCell("Sellado: " + sellado);
                }

                //Fila con Manufactura
                if (manufactura != null && manufactura.length() > 0) {
                    Cell cellManufactura = new Cell().add(new Paragraph("Manufactura:\n " + manufactura));
                    cellManufactura.setBackgroundColor(ColorConstants.LIGHT_GRAY);
                    tablacristales.addCell(cellManufactura);
                }

                //Imagenes de los CantoPulidos
                try {
                    // The four detail image categories are kept in this method too, each taking
                    // its first image at a width cap of 190.
                    PreparedStatement psCantoPulido = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psCantoPulido.setInt(1, IdCristal);
                    psCantoPulido.setString(2, "CantoPulido");
                    ResultSet rsCantoPulido = psCantoPulido.executeQuery();
                    if (rsCantoPulido.next()) {
                        String Ruta = rsCantoPulido.getString("Ruta");
                        ImageData imageDataCantoPulido = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenCantoPulido = new Image(imageDataCantoPulido);
                        imagenCantoPulido.setMaxWidth(190);
                        imagenCantoPulido.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenCantoPulido);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de las Curvas
                try {
                    PreparedStatement psCurvas = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psCurvas.setInt(1, IdCristal);
                    psCurvas.setString(2, "Curvas");
                    ResultSet rsCurvas = psCurvas.executeQuery();
                    if (rsCurvas.next()) {
                        String Ruta = rsCurvas.getString("Ruta");
                        ImageData imageDataCurvas = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenCurvas = new Image(imageDataCurvas);
                        imagenCurvas.setMaxWidth(190);
                        imagenCurvas.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenCurvas);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de los Biseles
                try {
                    PreparedStatement psBisel = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psBisel.setInt(1, IdCristal);
                    psBisel.setString(2, "Bisel");
                    ResultSet rsBisel = psBisel.executeQuery();
                    if (rsBisel.next()) {
                        String Ruta = rsBisel.getString("Ruta");
                        ImageData imageDataBisel = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenBisel = new Image(imageDataBisel);
                        imagenBisel.setMaxWidth(190);
                        imagenBisel.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenBisel);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                //Imagenes de las EsquinasCortadas
                try {
                    PreparedStatement psEsquinasCortadas = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psEsquinasCortadas.setInt(1, IdCristal);
                    psEsquinasCortadas.setString(2, "EsquinasCortadas");
                    ResultSet rsEsquinasCortadas = psEsquinasCortadas.executeQuery();
                    if (rsEsquinasCortadas.next()) {
                        String Ruta = rsEsquinasCortadas.getString("Ruta");
                        ImageData imageDataEsquinasCortadas = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imagenEsquinasCortadas = new Image(imageDataEsquinasCortadas);
                        imagenEsquinasCortadas.setMaxWidth(190);
                        imagenEsquinasCortadas.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        tablacristales.addCell(imagenEsquinasCortadas);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                String desperfectos = rs.getString("Desperfectos");
                if (desperfectos != null && desperfectos.length() > 0) {
                    tablacristales.addCell("Desperfectos: " + desperfectos);
                }

                boolean restos = rs.getBoolean("Restos");
                boolean recogido = rs.getBoolean("Recogido");
                if (restos) {
                    tablacristales.addCell("Guarda restos");
                } else {
                    tablacristales.addCell("No guarda restos");
                }

                if (recogido) {
                    tablacristales.addCell("Restos recogidos");
                } else {
                    tablacristales.addCell("Restos No recogidos");
                }

                String observaciones = rs.getString("Observaciones");
                if (observaciones != null && observaciones.length() > 0) {
                    tablacristales.addCell("Observaciones sobre la instalación: " + observaciones);
                }

                //Tabla con datos sobre la firma
                Table tablafirma = new Table(anchotablas).setTextAlignment(TextAlignment.LEFT).setFontSize(9);
                // Wider-than-tall signatures are drawn as they are, and all others are rotated 90
                // degrees. Both are forced to 150x75.
                if (Firma.length() > 0) {
                    ImageData imageDataFirma = ImageDataFactory.create("http://" + SERVIDOR + "/" + Firma);
                    Image imagenFirma = new Image(imageDataFirma);
                    float Ancho = imagenFirma.getImageWidth();
                    float Alto = imagenFirma.getImageHeight();
                    if (Ancho > Alto) {
                        imagenFirma.setWidth(150).setHeight(75);
                        tablafirma.addCell(imagenFirma);
                    } else {
                        imagenFirma.setRotationAngle(Math.toRadians(90));
                        imagenFirma.setWidth(150).setHeight(75);
                        tablafirma.addCell(imagenFirma);
                    }
                }

                if (Conformidad) {
                    tablafirma.addCell("Cliente confome");
                } else {
                    tablafirma.addCell("Cliente No confome");
                }
                if (Estetica) {
                    tablafirma.addCell("Cliente solicita estética");
                }
                if (Indemnizacion) {
                    tablafirma.addCell("Cliente solicita indemnizacion");
                }
                if (ComentarioMedicion != null && ComentarioMedicion.length() > 0) {
                    tablafirma.addCell("Comentario sobre la medicion:\n" + ComentarioMedicion);
                }
                //Creamos una pagina por cada Cristal con el apartado de los datos del cliente y otro con el del cristal
                //Añadimos los paragraf, las tablas y las imagenes dinamicas
                document.add(tablanumeropaginas);
                document.add(new Paragraph("Datos del clientes").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tableclientes.setMarginBottom(10));
                document.add(new Paragraph("Datos del Cristal").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tablacristales.setMarginBottom(10));
                document.add(new Paragraph("Firma del Cliente").setTextAlignment(TextAlignment.LEFT).setBold());
                document.add(tablafirma);

                //Si el cristal tiene imagenes que no sean Cerca, Intermedia o Lejos se crea otra pagina con las imagenes (Desperfectos, Dibujos, Complementarias), 3 imagenes por fila y con el parrafo correspondiente, ej: si es de Desperfectos se pone "Imagenes de Desperfectos"
                try {
                    // The extra page is started only when the crystal has a Desperfectos, Dibujo
                    // or Complementaria image.
                    String query = "SELECT * FROM Imagenes WHERE IdCristal = ? AND Categoria IN (?, ?, ?)";
                    PreparedStatement paginaNueva = connection.prepareStatement(query);
                    paginaNueva.setInt(1, IdCristal);
                    paginaNueva.setString(2, "Desperfectos");
                    paginaNueva.setString(3, "Dibujo");
                    paginaNueva.setString(4, "Complementaria");
                    ResultSet rsPaginaNueva = paginaNueva.executeQuery();
                    // Only the categories printed on the extra page (Desperfectos, Dibujo,
                    // Complementaria) trigger its page break.
                    if (rsPaginaNueva.next()) {
                        document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
                    }
                    PreparedStatement psDesperfectos = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psDesperfectos.setInt(1, IdCristal);
                    psDesperfectos.setString(2, "Desperfectos");
                    ResultSet rsDesperfectos = psDesperfectos.executeQuery();

                    PreparedStatement psDibujo = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psDibujo.setInt(1, IdCristal);
                    psDibujo.setString(2, "Dibujo");
                    ResultSet rsDibujo = psDibujo.executeQuery();

                    PreparedStatement psComplementaria = connection.prepareStatement("SELECT * FROM GrupoSami.Imagenes WHERE IdCristal = ? AND Categoria = ? ");
                    psComplementaria.setInt(1, IdCristal);
                    psComplementaria.setString(2, "Complementaria");
                    ResultSet rsComplementaria = psComplementaria.executeQuery();

                    // Three columns per row: 4 images give rows of 3 and 1. The drawing table has
                    // no padding.
                    Table tablaDesperfectos = new Table(3).setPadding(10);
                    Table tablaDibujos = new Table(3);
                    Table tablaComplementaria = new Table(3).setPadding(10);
                    while (rsDesperfectos.next()) {
                        String Ruta = rsDesperfectos.getString("Ruta");
                        ImageData imageDataDesperfectos = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageDesperfectos = new Image(imageDataDesperfectos);
                        float ancho = imageDesperfectos.getImageWidth();
                        float alto = imageDesperfectos.getImageHeight();
                        if (alto > ancho) {
                            imageDesperfectos.setMaxWidth(250);
                            tablaDesperfectos.addCell(imageDesperfectos);
                        } else {
                            imageDesperfectos.setRotationAngle(Math.toRadians(270));
                            imageDesperfectos.setMaxWidth(250);
                            tablaDesperfectos.addCell(imageDesperfectos);
                        }
                    }
                    if ((tablaDesperfectos != null && !tablaDesperfectos.isEmpty())) {
                        document.add(new Paragraph("Imagenes de Desperfectos"));
                        document.add(tablaDesperfectos);
                    }

                    while (rsDibujo.next()) {
                        String Ruta = rsDibujo.getString("Ruta");
                        ImageData imageDataDibujo = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageDibujo = new Image(imageDataDibujo);
                        float ancho = imageDibujo.getImageWidth();
                        float alto = imageDibujo.getImageHeight();
                        if (alto > ancho) {
                            imageDibujo.setMaxWidth(160);
                            imageDibujo.setMaxHeight(220);
                            tablaDibujos.addCell(imageDibujo);
                        } else {
                            imageDibujo.setRotationAngle(Math.toRadians(270));
                            imageDibujo.setMaxWidth(160);
                            imageDibujo.setMaxHeight(220);
                            tablaDibujos.addCell(imageDibujo);
                        }
                    }
                    if (tablaDibujos != null && !tablaDibujos.isEmpty()) {
                        document.add(new Paragraph("Dibujos del Cristal"));
                        document.add(tablaDibujos);
                    }
                    while (rsComplementaria.next()) {
                        String Ruta = rsComplementaria.getString("Ruta");
                        ImageData imageDataComplementaria = ImageDataFactory.create("http://" + SERVIDOR + "/" + Ruta);
                        Image imageComplementaria = new Image(imageDataComplementaria);
                        float ancho = imageComplementaria.getImageWidth();
                        float alto = imageComplementaria.getImageHeight();
                        if (alto > ancho) {
                            imageComplementaria.setMaxWidth(250);
                            tablaComplementaria.addCell(imageComplementaria);
                        } else {
                            imageComplementaria.setRotationAngle(Math.toRadians(270));
                            imageComplementaria.setMaxWidth(250);
                            tablaComplementaria.addCell(imageComplementaria);
                        }
                    }
                    if (tablaComplementaria != null && !tablaComplementaria.isEmpty()) {
                        document.add(new Paragraph("Imagenes Complementarías"));
                        document.add(tablaComplementaria);
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                // Advances the crystal index used by the next label and by the page-break test.
                paginaactual += 1;
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        // Finishes the PDF and closes the output file.
        document.close();
        connection.close();
        // This is reached whenever no exception escaped, even if some lookups failed and only
        // printed their stack traces.
        return true;
    }
}
