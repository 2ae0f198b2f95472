package renratec.programagruposami.Utils;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import renratec.programagruposami.Models.ListadoModel;

/**
 * Writes the open partes to a PDF table. It uses the same queries and column order as the Excel
 * listing.
 */
public class PDFListado {

    // MÉTODO PARA CREAR LISTADO PARTES PDF
    public static void CrearListadoPartesPdf(String archivo) throws SQLException, FileNotFoundException {

        // The target file is opened here, before any database access, so it is created even when
        // no connection is available.
        PdfWriter writer = new PdfWriter(archivo);
        PdfDocument pdfDocument = new PdfDocument(writer);
        // Landscape A4 gives room for the eight columns. It is set before the Document is built,
        // because the Document takes the page size the PdfDocument has then.
        pdfDocument.setDefaultPageSize(PageSize.A4.rotate());
        Document document = new Document(pdfDocument);

        // FECHA ACTUAL
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        simpleDateFormat.format(date);

        // ARRAYLIST
        ArrayList<ListadoModel> listadoArrayList = new ArrayList<>();

        // ENCABEZADOS
        Table table = new Table(8);
        // A small font keeps eight columns within the rotated page width.
        table.setFontSize(8);
        // ORDEN DE ENCABEZADOS
        table.addHeaderCell(" Compañía ");
        table.addHeaderCell(" Siniestro ");
        table.addHeaderCell(" Población ");
        table.addHeaderCell(" Dirección ");
        table.addHeaderCell(" Operario ");
        table.addHeaderCell(" Estado Anterior ");
        table.addHeaderCell(" Estado Actual ");
        table.addHeaderCell(" Comentarios ");

        // OBTENER CONNEXIÓN A BASE DE DATOS
        Connection connection = DBHelper.getConnection();

        if (connection != null) {

            // Only partes whose joined state is not 'Finalizado' are listed. A parte with no
            // matching state row has a NULL Estado and is dropped too.
            try {
                // SELECT A LA BASE DE DATOS (PARTES ABIERTOS, ESTADO DISTINTO DE FINALIZADO)
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes LEFT JOIN Estados ON Partes.IdEstado = Estados.IdEstado WHERE Estados.Estado <> 'Finalizado'");
                ResultSet resultSet = preparedStatement.executeQuery();
                String queryDireccion;
                String queryAsignacion;
                String queryUsuario;

                // RECORRER RESULTADOS
                while (resultSet.next()) {

                    // INICIALIZAR VARIABLES
                    String direccionLista = "";
                    String poblacionLista = "";
                    int asignacionLista = 0;
                    String nombreUsuario = "";
                    Date fechaAnterior = null;
                    Date fechaActual = null;

                    // ASIGNAR VALORES DEL RESULTSET A VARIABLES
                    int IdParte = resultSet.getInt("IdParte");
                    int IdDireccionLista = resultSet.getInt("IdDireccion");
                    int IdAsignacionLista = resultSet.getInt("IdAsignacion");
                    resultSet.getString("FechaAlta");

                    // OBTENER LA DIRECCION
                    queryDireccion = "SELECT * FROM Direcciones WHERE IdDireccion = ?";
                    PreparedStatement preparedStatement2 = connection.prepareStatement(queryDireccion);
                    preparedStatement2.setInt(1, IdDireccionLista);
                    ResultSet resultSet2 = preparedStatement2.executeQuery();
                    if (resultSet2.next()) {
                        // OBTENER DIRECCION Y POBLACION
                        direccionLista = resultSet2.getString("Direccion");
                        poblacionLista = resultSet2.getString("Poblacion");
                    }

                    // OBTENER NOMBRE USUARIO (TABLA ASIGNACIONES)
                    queryAsignacion = "SELECT * FROM Asignaciones WHERE IdAsignacion = ?";
                    PreparedStatement preparedStatement3 = connection.prepareStatement(queryAsignacion);
                    preparedStatement3.setInt(1, IdAsignacionLista);
                    ResultSet resultSet3 = preparedStatement3.executeQuery();
                    // The operator stays blank when there is no Asignaciones row, and also when
                    // the assigned worker no longer exists.
                    if (resultSet3.next()) {
                        // VARIABLE INT (VALOR DE LA COLUMNA ASIGNACION DE LA TABLA ASIGNACIONES)
                        asignacionLista = resultSet3.getInt("IdTrabajador");
                        // OBTENER NOMBRE USUARIO (TABLA ASIGNACIONES LUEGO TABLA TRABAJADORES)
                        queryUsuario = "SELECT * FROM Trabajadores WHERE IdTrabajador = ?";
                        PreparedStatement preparedStatementT = connection.prepareStatement(queryUsuario);
                        preparedStatementT.setInt(1, asignacionLista);
                        ResultSet resultSetT = preparedStatementT.executeQuery();
                        if (resultSetT.next()) {
                            // VARIABLE STRING (CONTIENE EL NOMBRE DE USUARIO SI EL PARTE ESTA ASIGNADO O "" SI TODAVIA NO LO ESTA ASIGNADO)
                            nombreUsuario = resultSetT.getString("Usuario");
                        }
                    } else {
                        nombreUsuario = "";
                    }

                    // OBTENER ESTADO ACTUAL Y ESTADO ANTERIOR DE LA TABLA ESTADOS
                    String estadoActual = "";
                    String estadoAnterior = "";
                    // Takes the newest two state rows by IdEstado. The first is the current state
                    // and the second the previous one. With one row, the previous state and its
                    // date stay empty or null.
                    String queryEstados = "SELECT * FROM Estados WHERE IdParte = ? ORDER BY IdEstado DESC LIMIT 2 ";
                    PreparedStatement psEstados = connection.prepareStatement(queryEstados);
                    psEstados.setInt(1, IdParte);
                    // RESULTADOS
                    ResultSet rsEstados = psEstados.executeQuery();
                    while (rsEstados.next()) {
                        // isFirst tells the current row from the previous one. Exactly two rows
                        // are read at most because of LIMIT 2.
                        if (rsEstados.isFirst()) {
                            // PRIMER RESULTADO
                            estadoActual = rsEstados.getString("Estado");
                            fechaActual = rsEstados.getDate("Fecha");
                        } else {
                            // SEGUNDO RESULTADO
                            estadoAnterior = rsEstados.getString("Estado");
                            fechaAnterior = rsEstados.getDate("Fecha");
                        }
                    }

                    // The dates are only printed to the console. They are not stored in the
                    // listing.
                    System.out.println(fechaActual);
                    System.out.println(fechaAnterior);

                    // ASIGNAR RESULTADOS A ARRAYLIST
                    listadoArrayList.add(new ListadoModel(resultSet.getString("Compania"), resultSet.getString("Siniestro"), poblacionLista, direccionLista, nombreUsuario, estadoAnterior, estadoActual, Objects.toString(resultSet.getString("Comentario"), "").replaceAll("\n", "")));

                }

                // ORDENAR ARRAYLIST POR NOMBRE CIA
                listadoArrayList.sort(Comparator.comparing(ListadoModel::getCompania));

                // AÑADIR TODOS LOS RESULTADOS A LA TABLA
                for (ListadoModel listadoModel : listadoArrayList) {
                    // Each parte starts on a new row, so its eight cells line up under the eight
                    // headers.
                    table.startNewRow();
                    table.addCell(listadoModel.getCompania());
                    table.addCell(listadoModel.getSiniestro());
                    table.addCell(listadoModel.getPoblacion());
                    table.addCell(listadoModel.getDireccion());
                    table.addCell(listadoModel.getOperario());
                    table.addCell(listadoModel.getEstadoAnterior());
                    table.addCell(listadoModel.getEstadoActual());
                    table.addCell(listadoModel.getObservaciones());
                }

            } catch (SQLException throwables) {
                // SQL errors are printed and passed on to the caller, after the file and the
                // connection are closed, so an incomplete listing is not taken for a whole one.
                throwables.printStackTrace();
                document.close();
                connection.close();
                throw throwables;
            }

            Paragraph paragraph = new Paragraph();
            paragraph.add(new SimpleDateFormat("dd-MM-yyyy").format(date)).setFontSize(10);
            // Fixed position in points from the bottom-left corner: 10 from the left, 8 from the
            // bottom, 200 wide. It is added before the table, so it lands on the first page.
            paragraph.setFixedPosition(10, 8, 200);
            document.add(paragraph);

            // AÑADIR TABLA AL DOCUMENTO
            document.add(table);
        }

        // CERRAR DOCUMENTO
        document.close();

        // CERRAR CONEXION A BASE DE DATOS
        if (connection != null) {
            // The document is closed first whether or not the connection opened. The connection is
            // closed only when one was obtained.
            connection.close();
        }

    }
}
