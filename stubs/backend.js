// Stand-in for the app's backend servers (backend.app-backend.example, plate-lookup.example, updates.example, backend.example, backend.app.example), which can't be had here.
'use strict';
const https = require('https'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const D = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const tokens = new Map();
let lastId = 1000;
const nid = () => ++lastId;
const now = () => new Date().toISOString().slice(0, 19).replace('T', ' ');
const num = v => v === undefined || v === null || String(v).trim() === '' || isNaN(Number(v)) ? null : Number(v);
const up = v => String(v ?? '').trim().toUpperCase();
const miss = (b, ...keys) => keys.filter(k => b[k] === undefined || b[k] === null || String(b[k]).trim() === '');
const find = (list, id) => list.find(x => x.id === num(id));
const nombre = (list, id) => (find(list, id) || {}).nombre || '';
const ok = (body, code = 200) => [code, body];
const err = (code, error, extra) => [code, Object.assign({ statusCode: code, error }, extra)];
const faltan = m => 'Campos requeridos: ' + m.join(', ');
const placaOf = c => c.placa || (find(D.vehiculos, c.idVeh) || {}).placa || '';
const director = idUsu => (find(D.usuarios, idUsu) || {}).idRol === 5;

const cilView = ({ idVeh, ...c }) => ({ ...c, cantidad: 1, marca: nombre(D.marcasCilindros, c.idMarca) });
const regView = ({ idVeh, ...r }) => ({ ...r, marca: nombre(D.marcasReguladores, r.idMarca), generacion: nombre(D.generaciones, r.idGen) });
const chipView = c => ({ id: c.id, idVeh: c.idVeh, idTipChip: c.idTipChip, numero: c.numero, estado: c.estado, fechaMV: c.fechaMV, nomChip: nombre(D.tiposChip, c.idTipChip), placa: placaOf(c) });
// kx: the kotlinx twin read by BuscarVehiculo (ui/certificacion/VehiculoDetalle), which knows no other keys.
function vehView({ idInspeccionAbierta, idTaller, ...v }, kx) {
  const chips = D.chips.filter(c => c.idVeh === v.id), act = chips.find(c => c.estado === 0);
  const o = { ...v, nomTipo: nombre(D.tiposVehiculo, v.idTipo), nomComb: nombre(D.combustibles, v.idTcom), nomMarca: nombre(D.marcasVehiculos, v.idMarca),
    chip: act ? act.numero : null, tipoChip: act ? nombre(D.tiposChip, act.idTipChip) : null, numIns: idInspeccionAbierta || 0,
    hist_chips: chips.map(c => ({ ...(kx ? {} : { chip: c.numero }), id: c.id, fechaMV: c.fechaMV, nombre: nombre(D.tiposChip, c.idTipChip), estado: c.estado ? 'INACTIVO' : 'ACTIVO' })),
    regulador: D.reguladores.filter(r => r.idVeh === v.id).map(regView), cilindros: D.cilindros.filter(c => c.idVeh === v.id).map(cilView) };
  return kx ? o : { ...o, idInspeccionAbierta, idTaller };
}
function coordOp(b, idKey, f) {
  const m = miss(b, idKey, 'idUsu');
  if (m.length) return err(422, faltan(m));
  const c = find(D.coordenadas, b[idKey]);
  if (!c) return err(404, 'Coordenada no encontrada');
  if (!director(b.idUsu)) return err(403, 'Solo un Director/Coordinador puede gestionar coordenadas');
  const r = f(c);
  if (r) return r;
  c.updatedAt = now();
  return ok({ statusCode: 200, result: c, coordenada_id: c.id });
}
// vehiculos/store and vehiculos/update: plate and VIN unique (but for the vehicle itself), brand and fuel known.
function vehiculoInvalido(b, placa, vin, self) {
  for (const [k, val] of [['placa', placa], ['vin', vin]])
    if (D.vehiculos.some(v => v !== self && up(v[k]) === val)) return err(409, `Duplicate entry '${val}' for key '${k}'`, { success: false });
  if (!find(D.marcasVehiculos, b.idMarca) || !find(D.combustibles, b.idTcom)) return err(422, 'Marca o tipo de combustible no válido', { success: false });
}
function cilindroData(b, serial, c) {
  const v = find(D.vehiculos, b.idVeh);
  if (!v) return err(404, 'Vehículo no encontrado');
  if (!find(D.marcasCilindros, b.idMarca)) return err(422, 'Marca de cilindro no válida');
  if (D.cilindros.some(x => x !== c && up(x.serial) === up(serial))) return err(409, 'El serial ' + serial + ' ya está registrado');
  return { idVeh: v.id, idMarca: num(b.idMarca), serial: String(serial).trim(), capacidad: String(b.capacidad), fechaFabrica: b.fechaFabrica, fechaPrueba: b.fechaPrueba };
}

const R = {
  'POST login': b => {
    const m = miss(b, 'idEnt', 'username', 'password');
    if (m.length) return err(422, faltan(m));
    const u = D.usuarios.find(u => u.idEnt === num(b.idEnt) && u.username === b.username && u.password === b.password);
    if (!u) return err(401, 'Usuario o contraseña incorrectos');
    const token = crypto.randomBytes(24).toString('hex');
    tokens.set(token, u);
    const { username, password, ...datos } = u;
    return ok({ statusCode: 200, token, ...datos, entidad: nombre(D.entidades, u.idEnt), error: '' });
  },
  'POST estaciones/viewestaent': b => num(b.idEnt) === null ? err(422, faltan(['idEnt']))
    : ok({ statusCode: 200, result: D.talleres.filter(t => t.idEnt === num(b.idEnt)) }),
  'POST estaciones/viewone': b => {
    const t = find(D.talleres, b.id ?? b.idEst);
    return t ? ok({ statusCode: 200, result: [{ ...t, coordenadas: D.coordenadas.filter(c => c.idEst === t.id) }] }) : err(404, 'Taller no encontrado', { result: [] });
  },
  'POST tallerescoordenadas/pendientes': b => num(b.idEnt) === null ? err(422, faltan(['idEnt']), { result: [] }) : ok({ statusCode: 200,
    result: D.coordenadas.filter(c => c.autorizado === 0 && c.estado === 1 && (find(D.talleres, c.idEst) || {}).idEnt === num(b.idEnt))
      .map(c => ({ ...c, nombre_taller: nombre(D.talleres, c.idEst), inspector_nombre: nombre(D.usuarios, c.idInspector), entidad_nombre: nombre(D.entidades, c.idEntidad) })) }),
  'POST tallerescoordenadas/registrar': b => {
    const m = miss(b, 'idEst', 'latitud', 'longitud', 'idEnt', 'idUsu');
    if (m.length) return err(422, faltan(m));
    const lat = num(b.latitud), lng = num(b.longitud);
    if (lat === null || lng === null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return err(422, 'Latitud o longitud no válida');
    const t = find(D.talleres, b.idEst), u = find(D.usuarios, b.idUsu);
    if (!t) return err(404, 'Taller no encontrado');
    if (!u || ![4, 5].includes(u.idRol) || u.idEnt !== t.idEnt) return err(403, 'El usuario no tiene permisos para registrar coordenadas en este taller');
    const c = { id: nid(), tipo: 'TALLER', idEst: t.id, idEntidad: t.idEnt, idInspeccion: null, alias: b.alias ?? null, autorizado: 0, latitud: String(lat), longitud: String(lng),
      radioPermitido: null, idInspector: u.id, observaciones: b.observaciones ?? null, estado: 1, createdAt: now(), updatedAt: now() };
    D.coordenadas.push(c);
    return ok({ statusCode: 201, result: c, coordenada_id: c.id }, 201);
  },
  'POST tallerescoordenadas/aprobar': b => coordOp(b, 'id', c => {
    const r = num(b.radioPermitido);
    if (!(r > 0)) return err(422, 'radioPermitido debe ser mayor que 0');
    Object.assign(c, { autorizado: 1, estado: 1, radioPermitido: r, observaciones: b.observaciones_aprobacion ?? c.observaciones });
  }),
  'POST tallerescoordenadas/rechazar': b => coordOp(b, 'coordenada_id', c => {
    if (miss(b, 'motivo_rechazo').length) return err(422, faltan(['motivo_rechazo']));
    Object.assign(c, { autorizado: 0, estado: 0, observaciones: 'RECHAZADA: ' + b.motivo_rechazo });
  }),
  'POST tallerescoordenadas/editar': b => coordOp(b, 'id', c => {
    const r = num(b.radioPermitido);
    if (miss(b, 'alias').length || !(r > 0)) return err(422, 'alias es requerido y radioPermitido debe ser mayor que 0');
    Object.assign(c, { alias: b.alias, radioPermitido: r, observaciones: b.observaciones ?? c.observaciones });
  }),
  'POST tallerescoordenadas/eliminar': b => coordOp(b, 'id', c => { D.coordenadas.splice(D.coordenadas.indexOf(c), 1); }),
  'POST vehiculosmarcas/view': b => ok({ statusCode: 200, result: D.marcasVehiculos.filter(m => num(b.idEnt) === null || m.idEnt === num(b.idEnt)) }),
  'POST vehiculoscombustion/view': () => ok({ statusCode: 200, result: D.combustibles }),
  'POST generacion/view': () => ok({ statusCode: 200, result: D.generaciones }),
  'POST marcascilindros/viewmarcas': () => ok({ statusCode: 200, result: D.marcasCilindros }),
  'POST reguladores/view': () => ok({ statusCode: 200, result: D.marcasReguladores }),
  'POST vehiculoschips/view': () => ok({ statusCode: 200, result: D.tiposChip }),
  'POST vehiculoschips/viewchips': b => {
    const q = up(b.chip ?? b.serial ?? b.placa);
    if (!q) return err(422, faltan(['chip']), { result: [] });
    return ok({ statusCode: 200, result: D.chips.filter(c => up(c.numero) === q || placaOf(c) === q).map(chipView) });
  },
  'POST vehiculos/viewplaca': (b, host) => {
    const q = up(b.placa);
    if (!q) return err(422, faltan(['placa']), { result: [] });
    const v = D.vehiculos.find(v => (num(b.idEnt) === null || v.idEnt === num(b.idEnt)) && (up(v.placa) === q || up(v.vin) === q));
    return ok(v ? { statusCode: 200, result: [vehView(v, host === 'backend.app.example')] } : { statusCode: 404, result: [], error: 'Registro no encontrado' });
  },
  'POST vehiculos/store': b => {
    const m = miss(b, 'placa', 'vin', 'idMarca', 'idTcom', 'modelo', 'linea', 'idEnt');
    if (m.length) return err(422, faltan(m), { success: false });
    const placa = up(b.placa), vin = up(b.vin), e = vehiculoInvalido(b, placa, vin);
    if (e) return e;
    const t = find(D.talleres, b.idTaller);
    const v = { id: nid(), idEnt: num(b.idEnt), idTipo: num(b.idTipo) ?? 3, idMarca: num(b.idMarca), idTcom: num(b.idTcom), idClase: num(b.idClase) || 0, idSubMar: num(b.idSubMar) || 0,
      idSisAli: num(b.idSisAli) || 1, modelo: String(b.modelo), linea: String(b.linea), estado: num(b.estado) || 0, noPlaca: b.noPlaca === false ? 0 : 1, noVin: b.noVin === false ? 0 : 1,
      idUsu: num(b.idUsu) || 0, created_at: now(), updated_at: now(), placa, vin, idInspeccionAbierta: t ? nid() : null, idTaller: t ? t.id : null };
    D.vehiculos.push(v);
    return ok({ success: true, statusCode: 201, message: 'Vehículo registrado exitosamente', idVeh: String(v.id), data: { idReg: v.idInspeccionAbierta, placa, vin, idVeh: v.id } }, 201);
  },
  'POST vehiculos/update': b => {
    const m = miss(b, 'id', 'placa', 'vin', 'idMarca', 'idTcom', 'modelo', 'linea');
    if (m.length) return err(422, faltan(m));
    const v = find(D.vehiculos, b.id);
    if (!v) return err(404, 'Vehículo no encontrado');
    const placa = up(b.placa), vin = up(b.vin), e = vehiculoInvalido(b, placa, vin, v);
    if (e) return e;
    Object.assign(v, { placa, vin, idMarca: num(b.idMarca), idTcom: num(b.idTcom), modelo: String(b.modelo), linea: String(b.linea), idUsu: num(b.idUsu) ?? v.idUsu, updated_at: now() });
    return ok({ statusCode: 200, id: String(v.id) });
  },
  'POST vehiculos/updatechip': b => {
    const m = miss(b, 'idVeh', 'idTipChip', 'chips');
    if (m.length) return ok({ statusCode: 422, message: Object.fromEntries(m.map(k => [k, ['El campo ' + k + ' es obligatorio']])) });
    const v = find(D.vehiculos, b.idVeh), tp = find(D.tiposChip, b.idTipChip), n = up(b.chips);
    if (!v) return ok({ statusCode: 404, message: 'Vehículo no encontrado' });
    if (!tp) return ok({ statusCode: 422, message: 'Tipo de chip no válido' });
    const otro = D.chips.find(c => c.estado === 0 && up(c.numero) === n && placaOf(c) !== v.placa);
    if (otro) return ok({ statusCode: 409, message: `El chip ${n} ya está asignado a la placa ${placaOf(otro)}` });
    D.chips.filter(c => c.estado === 0 && (c.idVeh === v.id || placaOf(c) === v.placa)).forEach(c => Object.assign(c, { estado: 1, fechaMV: now() }));
    D.chips.push({ id: nid(), idVeh: v.id, idTipChip: tp.id, numero: n, estado: 0, fechaMV: now() });
    v.updated_at = now();
    return ok({ statusCode: 200, message: 'Chip asignado correctamente' });
  },
  'POST vehiculoschips/venta/store': b => {
    const no = (code, message, errors) => [code, { success: false, message, data: null, errors: errors || [message] }];
    const m = miss(b, 'idEnt', 'idInspector', 'idEst', 'placa', 'tipoVenta', 'idChip');
    if (m.length) return no(400, 'Faltan campos obligatorios', m.map(k => 'El campo ' + k + ' es obligatorio'));
    const placa = up(b.placa), chip = up(b.idChip), t = find(D.talleres, b.idEst), v = D.vehiculos.find(x => up(x.placa) === placa);
    if (!/^[A-Z]{3}\d{3,4}$/.test(placa)) return no(400, 'Formato de placa inválido');
    if (!/^[0-9A-F]{16}$/.test(chip)) return no(400, 'ID del chip inválido: se esperan 16 caracteres hexadecimales');
    if (!['venta', 'garantia'].includes(b.tipoVenta)) return no(400, 'Tipo de venta no válido');
    if (!t || t.idEnt !== num(b.idEnt)) return no(400, 'Taller no válido o inactivo');
    if (!v && num(b.vehiculoExterno) !== 1) return no(404, 'No hay vehículo registrado con la placa ' + placa);
    if (D.chips.some(c => c.estado === 0 && up(c.numero) === chip)) return no(409, 'El chip ' + chip + ' ya fue vendido o asignado');
    D.chips.filter(c => c.estado === 0 && placaOf(c) === placa).forEach(c => Object.assign(c, { estado: 1, fechaMV: now() }));
    const ib = D.tiposChip.find(x => x.nombre === 'IBUTTON');
    D.chips.push({ id: nid(), idVeh: v ? v.id : 0, idTipChip: ib.id, numero: chip, estado: 0, fechaMV: now(), placa });
    const data = { id: nid(), idEnt: num(b.idEnt), idInspector: num(b.idInspector), placa, fechaVenta: now(), idChip: chip, tipoVenta: b.tipoVenta,
      observaciones: b.observaciones ?? null, idEst: t.id, vehiculoExterno: num(b.vehiculoExterno), estado: 1 };
    return [201, { success: true, message: 'Venta registrada exitosamente', data, errors: null }];
  },
  'POST cilindros/viewser': b => {
    const s = up(b.serial ?? b.serie);
    if (!s) return err(422, faltan(['serial']), { result: [] });
    const r = D.cilindros.filter(c => up(c.serial) === s).map(c => ({ ...cilView(c), id: String(c.id), placa: placaOf(c) }));
    return ok(r.length ? { statusCode: 200, result: r } : { statusCode: 404, result: [], error: 'Cilindro no encontrado' });
  },
  'POST cilindros/store': b => {
    const m = miss(b, 'idMarca', 'idVeh', 'serie', 'capacidad', 'fechaFabrica', 'fechaPrueba');
    if (m.length) return err(422, faltan(m));
    const d = cilindroData(b, b.serie);
    if (Array.isArray(d)) return d;
    const c = { id: nid(), ...d, fechaCadu: null };
    D.cilindros.push(c);
    return ok({ statusCode: 200, id: String(c.id) });
  },
  'POST cilindros/update': b => {
    const m = miss(b, 'id', 'idMarca', 'idVeh', 'serial', 'capacidad', 'fechaFabrica', 'fechaPrueba');
    if (m.length) return err(422, faltan(m));
    const c = find(D.cilindros, b.id);
    if (!c) return err(404, 'Cilindro no encontrado');
    const d = cilindroData(b, b.serial, c);
    if (Array.isArray(d)) return d;
    Object.assign(c, d, { fechaCadu: b.fechaCadu || c.fechaCadu });
    return ok({ statusCode: 200, id: String(c.id) });
  },
  'POST cilindros/delete': b => {
    const c = find(D.cilindros, b.id);
    if (!c) return err(404, 'Cilindro no encontrado');
    D.cilindros.splice(D.cilindros.indexOf(c), 1);
    return ok({ statusCode: 200, error: '' });
  },
  'POST reguladores/store': b => {
    const m = miss(b, 'idMarca', 'idGen', 'idVeh', 'serie');
    if (m.length) return err(422, faltan(m));
    const v = find(D.vehiculos, b.idVeh), r = b.id ? find(D.reguladores, b.id) : { id: nid() };
    if (!v || !r) return err(404, v ? 'Regulador no encontrado' : 'Vehículo no encontrado');
    if (!find(D.marcasReguladores, b.idMarca) || !find(D.generaciones, b.idGen)) return err(422, 'Marca o generación no válida');
    Object.assign(r, { idVeh: v.id, idMarca: num(b.idMarca), idGen: num(b.idGen), serial: String(b.serie).trim(), fechaIns: b.fecha ?? r.fechaIns ?? '' });
    if (!b.id) D.reguladores.push(r);
    return ok({ statusCode: 200, id: String(r.id) });
  },
  'GET consulta.php': q => {
    const placa = up(q.placa), timestamp = new Date().toISOString(), rec = D.sicom[placa];
    if (!placa) return [400, { success: false, code: 400, message: 'El parámetro placa es requerido', error: true, timestamp }];
    if (!rec) return [404, { success: false, code: 404, message: `La placa ${placa} no se encuentra registrada en el sistema SICOM`, error: true, timestamp,
      details: { placa, timestamp, estado: 'NO_REGISTRADO' } }];
    return ok({ success: true, code: 200, message: 'Consulta exitosa', error: false, timestamp,
      data: { placa, fuente_datos: 'SICOM', timestamp, tiempo_consulta: 0.01, estado: 'REGISTRADO', ...rec } });
  },
  'GET apps-version/app-samus.json': () => {
    const f = process.env.STUB_UPDATE_FILE;
    return ok(f && fs.existsSync(f) ? JSON.parse(fs.readFileSync(f, 'utf8')) : D.version);
  }
};

function vehiculoPorId(id, req) {
  const token = (req.headers.authorization || '').replace(/^Bearer\s+/i, '');
  if (!tokens.has(token)) return err(401, 'No autenticado');
  const v = find(D.vehiculos, id);
  return v ? ok(vehView(v, false)) : err(404, 'Vehículo no encontrado');
}

https.createServer({ pfx: fs.readFileSync(process.argv[2]), passphrase: 'changeit' }, (req, res) => {
  let raw = '';
  req.on('data', d => raw += d).on('end', () => {
    const u = new URL(req.url, 'https://stub'), p = u.pathname.replace(/^\/app\/public\/api\//, '').replace(/^\//, '');
    const host = (req.headers.host || '').split(':')[0], h = R[req.method + ' ' + p], id = req.method === 'GET' && p.match(/^vehiculos\/(\d+)$/);
    let r;
    try {
      const b = req.method === 'GET' ? Object.fromEntries(u.searchParams) : JSON.parse(raw || '{}') || {};
      r = id ? vehiculoPorId(id[1], req) : h ? h(b, host) : err(404, 'Ruta no encontrada: ' + req.method + ' ' + u.pathname);
    } catch (e) {
      r = err(e instanceof SyntaxError ? 400 : 500, e.message);
    }
    const s = JSON.stringify(r[1]);
    res.writeHead(r[0], { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(s) });
    res.end(s);
  });
}).listen(Number(process.env.STUB_PORT) || 443, '127.0.0.1', () => console.log('READY'));
process.stdin.on('end', () => process.exit(0)).resume();
process.on('SIGTERM', () => process.exit(0));
