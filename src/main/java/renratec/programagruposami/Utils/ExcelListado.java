/*
 * Writes an .xlsx listing, to the given path, of each parte whose joined state is not Finalizado.
 * One query picks the partes. For each row, further lookups on the same connection fetch the
 * address and town, the assigned worker's Usuario through Asignaciones, and the two newest Estados
 * rows as current and previous state. The rows are gathered in memory, sorted by Compania and
 * written under a fixed header row. The file is created only after every query has succeeded. If
 * DBHelper.getConnection returns null, the method returns without writing anything and without
 * throwing.
 */
package renratec.programagruposami.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import renratec.programagruposami.Models.ListadoModel;

public class ExcelListado {
    // MÉTODO PARA CREAR LISTADO PARTES EXCEL
    public static void CrearListadoPartesExcel(String archivo) throws SQLException, IOException {

        // Crear un nuevo libro de trabajo
        Workbook workbook = new XSSFWorkbook();

        // Crear una hoja de trabajo
        Sheet sheet = workbook.createSheet("Listado de Partes");

        // Crear la fila de encabezados
        String[] encabezados = { "Compañía", "Siniestro", "Población", "Dirección", "Operario", "Estado Anterior", "Estado Actual", "Comentarios"};
        // The header at index i sits in column i. The data loop below writes its eight cells in
        // the same order, so changing one means changing both.
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < encabezados.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(encabezados[i]);
        }

        // Formato de fecha
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        simpleDateFormat.format(date);

        // ArrayList para almacenar las filas
        ArrayList<ListadoModel> listadoArrayList = new ArrayList<>();

        // Obtener conexión a la base de datos
        Connection connection = DBHelper.getConnection();

        if (connection != null) {
            // The WHERE tests a column of the left-joined Estados, and a NULL comparison is not
            // true. So only partes with a joined Estado that differs from Finalizado are listed;
            // partes with no matching Estados row are dropped as well.
            try {
                // SELECT a la base de datos (para obtener los partes)
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes LEFT JOIN Estados ON Partes.IdEstado = Estados.IdEstado WHERE Estados.Estado <> 'Finalizado'");
                ResultSet resultSet = preparedStatement.executeQuery();
                String queryDireccion;
                String queryAsignacion;
                String queryUsuario;
                // Recorrer todas las filas retornadas
                while (resultSet.next()) {

                    // These are reset for each parte, so a lookup that finds no row yields empty
                    // text rather than the previous parte's values.
                    String direccionLista = "";
                    String poblacionLista = "";
                    int asignacionLista = 0;
                    String nombreUsuario = "";

                    // Obtener cada dato de la tabla partes
                    int IdParte = resultSet.getInt("IdParte");
                    int IdDireccionLista = resultSet.getInt("IdDireccion");
                    int IdAsignacionLista = resultSet.getInt("IdAsignacion");
                    resultSet.getString("FechaAlta");
                    String observaciones = resultSet.getString("Comentario");

                    // Obtener la dirección
                    queryDireccion = "SELECT * FROM Direcciones WHERE IdDireccion = ?";
                    PreparedStatement preparedStatement2 = connection.prepareStatement(queryDireccion);
                    preparedStatement2.setInt(1, IdDireccionLista);
                    ResultSet resultSet2 = preparedStatement2.executeQuery();
                    if (resultSet2.next()) {
                        direccionLista = resultSet2.getString("Direccion");
                        poblacionLista = resultSet2.getString("Poblacion");
                    }

                    // Obtener nombre usuario
                    queryAsignacion = "SELECT * FROM Asignaciones WHERE IdAsignacion = ?";
                    PreparedStatement preparedStatement3 = connection.prepareStatement(queryAsignacion);
                    preparedStatement3.setInt(1, IdAsignacionLista);
                    ResultSet resultSet3 = preparedStatement3.executeQuery();
                    // Two-step lookup: Asignaciones gives IdTrabajador, then Trabajadores gives
                    // Usuario. If the assignment exists but no worker row matches, nombreUsuario
                    // stays empty.
                    if (resultSet3.next()) {
                        asignacionLista = resultSet3.getInt("IdTrabajador");
                        queryUsuario = "SELECT * FROM Trabajadores WHERE IdTrabajador = ?";
                        PreparedStatement preparedStatementT = connection.prepareStatement(queryUsuario);
                        preparedStatementT.setInt(1, asignacionLista);
                        ResultSet resultSetT = preparedStatementT.executeQuery();
                        if (resultSetT.next()) {
                            nombreUsuario = resultSetT.getString("Usuario");
                        }
                    } else {
                        nombreUsuario = "";
                    }

                    String estadoActual = "";
                    String estadoAnterior = "";
                    // The highest IdEstado comes first, so the newest row becomes the current
                    // state and the one before it the previous state. A parte with one Estados row
                    // gets an empty previous state, and one with none gets both empty.
                    String queryEstados = "SELECT * FROM Estados WHERE IdParte = ? ORDER BY IdEstado DESC LIMIT 2";
                    PreparedStatement psEstados = connection.prepareStatement(queryEstados);
                    psEstados.setInt(1, IdParte);

                    ResultSet rsEstados = psEstados.executeQuery();
                    while (rsEstados.next()) {
                        // isFirst tells the two rows apart; because of LIMIT 2, the else branch
                        // runs at most once.
                        if (rsEstados.isFirst()) {
                            estadoActual = rsEstados.getString("Estado");
                        } else {
                            estadoAnterior = rsEstados.getString("Estado");
                        }
                    }


                    // Arguments follow the header order. A null comment becomes empty text and
                    // line feeds are removed, so a multi-line comment lands in its cell as one
                    // line; carriage returns are kept.
                    listadoArrayList.add(new ListadoModel(resultSet.getString("Compania"), resultSet.getString("Siniestro"), poblacionLista, direccionLista, nombreUsuario,estadoAnterior, estadoActual,Objects.toString(observaciones, "").replaceAll("\n", "")));
                }

                // List.sort is stable, so partes of the same Compania keep the order the main
                // query returned them in. Comparator.comparing needs every Compania to be
                // non-null.
                listadoArrayList.sort(Comparator.comparing(ListadoModel::getCompania));

                // Agregar las filas de datos
                int rowNum = 1;
                // rowNum starts at 1 because row 0 holds the headers; with three partes, the data
                // fills rows 1 to 3.
                for (ListadoModel listadoModel : listadoArrayList) {
                    Row row = sheet.createRow(rowNum++);
                    row.createCell(0).setCellValue(listadoModel.getCompania());
                    row.createCell(1).setCellValue(listadoModel.getSiniestro());
                    row.createCell(2).setCellValue(listadoModel.getPoblacion());
                    row.createCell(3).setCellValue(listadoModel.getDireccion());
                    row.createCell(4).setCellValue(listadoModel.getOperario());
                    row.createCell(5).setCellValue(listadoModel.getEstadoAnterior());
                    row.createCell(6).setCellValue(listadoModel.getEstadoActual());
                    row.createCell(7).setCellValue(listadoModel.getObservaciones());

                }

                // Ajustar el ancho de las columnas automáticamente
                for (int i = 0; i < encabezados.length; i++) {
                    // This runs after the data rows exist, so each width fits the longest value in
                    // its column, headers included.
                    sheet.autoSizeColumn(i);
                }

            } catch (SQLException throwables) {
                // SQL errors are printed and passed on to the caller. No file is written, so an
                // incomplete listing is never taken for a whole one.
                throwables.printStackTrace();
                // Both must be closed here, because the rethrow skips the write block below, whose
                // finally would otherwise close them.
                workbook.close();
                connection.close();
                throw throwables;
            }

            // Guardar el archivo Excel en la ruta deseada
            try (FileOutputStream fileOut = new FileOutputStream(archivo)) {
                // The output file is opened only at this point, so an SQL failure above leaves any
                // existing file at archivo untouched. An IOException from opening or writing still
                // reaches the caller.
                workbook.write(fileOut);
            } finally {
                // Runs whether or not the write succeeds, releasing the workbook and the one
                // connection used for every lookup.
                workbook.close();
                connection.close();
            }
        }

    }
}
